package com.app.share.models;

import java.io.Serializable;

/**
 * Row type shared by the history models; 12 marks a date header row.
 */
public class BaseModel implements Serializable {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
