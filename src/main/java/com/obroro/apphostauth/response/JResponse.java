package com.obroro.apphostauth.response;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer's data, or the errors that stopped it.
 */
public class JResponse<T> {

    private T data;
    private final List<String> errors = new ArrayList<>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrors() {
        return errors;
    }
}
