/*
 * Holds one leaderboard row as six strings, set by the constructor and only read by the getters;
 * MainActivity builds one per entry of the server's JSON array.
 */
package com.velviria.app;

class LeaderboardData {
    private String place;
    private String name;
    private String score;
    private String device;
    /**
     * Null when that entry's facebook value was JSON null.
     */
    private String facebook;
    private String avatar;

    LeaderboardData(String place, String name, String score, String device, String facebook, String avatar) {
        this.place = place;
        this.name = name;
        this.score = score;
        this.device = device;
        this.facebook = facebook;
        this.avatar = avatar;
    }

    String getPlace() {
        return place;
    }

    String getName() {
        return name;
    }

    String getScore() {
        return score;
    }

    String getDevice() {
        return device;
    }

    String getFacebook() {
        return facebook;
    }

    String getAvatar() {
        return avatar;
    }
}
