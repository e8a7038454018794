package cn.m4399.ea.api;

public class UseGiftCodeResult {
    // True when the platform accepted the code.
    public boolean result;
    public String message;
}
