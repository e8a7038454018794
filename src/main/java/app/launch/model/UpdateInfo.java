/*
 * Turns an update-check response into version details and one download choice. The choice is
 * either a patch or the full package. checkResponse accepts code 200 or 10501. parse takes the
 * url, size text, byte count and md5 all from the patch fields when patch is non-empty, and
 * otherwise all from the full-package fields, so the four values always describe the same file.
 */
package app.launch.model;

import app.device.DateUtils;
import app.device.http.ResultParser;
import app.device.http.check.JsonFieldValidator;

import android.text.TextUtils;

import org.json.JSONObject;

public final class UpdateInfo implements ResultParser {

    public String id;
    public String packageName;
    public String version;
    // Upgrade version code.
    public int versionCode;
    public String date;
    // Force update or not.
    public boolean forceUpdate;
    public String updateInfo;

    // Default not patch, others select full size download.
    public boolean isPatched = false;
    public String downloadUrl;
    public long sizeBytes;
    public String size;
    public String md5;

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDate() {
        return date;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public boolean isPatched() {
        return isPatched;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSize() {
        return size;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public boolean checkResponse(int status, JSONObject jData) {
        // The second validator runs only when the first fails, so either code passes.
        return new JsonFieldValidator()
                .expect(200, "code")
                .validate(jData)
                || new JsonFieldValidator()
                .expect(10501, "code")
                .validate(jData);
    }

    @Override
    public void parse(JSONObject data) {
        id = data.optString("id");
        // The key is read exactly as "packag".
        packageName = data.optString("packag");
        version = data.optString("version");
        versionCode = data.optInt("versioncode");
        // dateline is read with optInt, so a missing value gives 0, which is still passed to
        // formatTime.
        date = DateUtils.formatTime(data.optInt("dateline"), "yyyy-MM-dd");
        // Only is_compel equal to exactly 1 forces the update; 0, 2 or a missing key give false.
        forceUpdate = data.optInt("is_compel") == 1;
        updateInfo = data.optString("update_info");

        String patchUrl = data.optString("patch");
        String url = data.optString("downurl");

        // For example, patch "" gives isPatched false: the url comes from downurl, the size from
        // size, the bytes from size_byte and the md5 from md5_file.
        isPatched = !TextUtils.isEmpty(patchUrl);
        downloadUrl = isPatched ? patchUrl : url;
        size = isPatched ? data.optString("patchSize") : data.optString("size");
        // optLong returns 0 when the chosen key is missing.
        sizeBytes = isPatched ? data.optLong("patchSizeByte") : data.optLong("size_byte");

        String fileMd5 = data.optString("md5_file");
        String patchMd5 = data.optString("patchMd5");
        md5 = isPatched ? patchMd5 : fileMd5;
    }
}
