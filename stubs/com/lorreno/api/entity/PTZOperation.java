// Stand-in for the camera cloud SDK's pan-tilt operations (com.lorreno.api.entity): operation code and move time in ms.
package com.lorreno.api.entity;

public enum PTZOperation {
    up(0), down(1), left(2), right(3);

    private final int operation;

    PTZOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public long getDuration() {
        return 500;
    }
}
