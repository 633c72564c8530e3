package net.telretec.model;

/**
 * Envelope of the server's answers: {"status":{"code":200,"message":"…"},"data":…}. Callers treat
 * code 200 as success and show message otherwise.
 */
public class HttpResult<T> {

    private StatusBean status;
    private T data;

    public StatusBean getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public static class StatusBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
