package cn.m4399.ea.support;

/**
 * The outcome of a request: whether it succeeded, the parsed data, and the reply's message.
 */
public class AlResult<T> {
    private final boolean success;
    private final T data;
    private final String message;

    public AlResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean success() {
        return success;
    }

    public T data() {
        return data;
    }

    public String message() {
        return message;
    }
}
