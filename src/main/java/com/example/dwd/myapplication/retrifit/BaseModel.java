package com.example.dwd.myapplication.retrifit;

/** The server's reply envelope: code 0 is success, body the payload, message the error text. */
public class BaseModel<T> {
    private int code;
    private String message;
    /**
     * The payload; read it only when code is 0.
     */
    private T body;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}
