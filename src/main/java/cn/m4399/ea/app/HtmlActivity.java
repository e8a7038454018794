package cn.m4399.ea.app;

import app.device.SdkContext;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import cn.m4399.ea.support.app.HtmlFragment;

/**
 * Hosts the SDK's in-app web page on the url it was started with. Its theme slides it in and out
 * with the animations of the theme's window animation style.
 */
public class HtmlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SdkContext.getThemeRes());
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment page = new HtmlFragment();
            page.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }
}
