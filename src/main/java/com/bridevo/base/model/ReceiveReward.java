/*
 * Holds two Strings, reward_info and reward_type, each with the n annotation, and returns them
 * exactly as set.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class ReceiveReward {
    @n
    private String reward_info;
    @n
    private String reward_type;

    public String getReward_info() {
        return reward_info;
    }

    public void setReward_info(String reward_info) {
        this.reward_info = reward_info;
    }

    public String getReward_type() {
        return reward_type;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }
}
