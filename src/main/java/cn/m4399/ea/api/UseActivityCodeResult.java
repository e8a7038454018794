package cn.m4399.ea.api;

public class UseActivityCodeResult {
    // True when the platform accepted the code.
    public boolean result;
    public String message;
}
