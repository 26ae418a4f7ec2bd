/*
 * Keeps a player's coin balance, profile fields, upgrade levels and unlock flags in one private
 * SharedPreferences file, and mirrors coin and avatar changes to a remote server through Volley.
 * The coin balance is cached in a field that the constructor loads once. addCoins and spendCoins
 * change that cache, persist it, then queue a POST, so the local value is saved whether or not the
 * request succeeds. Upgrade levels are plain stored counters that start at 1, and separate getters
 * turn each counter into a gameplay value, a raw level, or an exponentially growing price. Every
 * setter writes through apply(), which updates the in-memory preferences at once and writes to
 * disk in the background.
 */
package com.velviria.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

public class Coins {
    private SharedPreferences pref;
    /**
     * In-memory copy of the stored coin_total. addCoins, spendCoins and the four-argument
     * updatePlayer are the only methods that change it, and each writes the new value back in the
     * same call, so the field and the stored value stay equal.
     */
    private int coinTotal;
    /**
     * Base of the price curve, so each upgrade level doubles the previous price. It is private and
     * only read here, by the six cost methods.
     */
    private double difficulty = 2;
    /**
     * One Volley queue per Coins instance, shared by the score and avatar uploads.
     */
    private RequestQueue playerRequestQueue;

    Coins(Context context) {
        pref = context.getSharedPreferences("coin_world_prefs", Context.MODE_PRIVATE);
        // A fresh install with nothing stored starts at zero coins.
        coinTotal = pref.getInt("coin_total", 0);
        playerRequestQueue = Volley.newRequestQueue(context);
    }

    int getCoinTotal(){
        return coinTotal;
    }
    /**
     * Defaults to false until setWelcomeShown runs. Nothing in this class sets it back to false.
     */
    boolean isWelcomeShown() { return pref.getBoolean("welcome_shown", false); }

    void setWelcomeShown() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("welcome_shown", true);
        editor.apply();
    }

    void setFacebookId(String userId){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("player_facebook_id", userId);
        editor.apply();
    }

    void setLastAdTime(long miliSecs){
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("player_last_ad_time", miliSecs);
        editor.apply();
    }

    void addCoins(int value) {
        // The field is updated first, so both the stored value and the sent value are the new
        // total. A negative value subtracts, and int arithmetic wraps past Integer.MAX_VALUE.
        coinTotal += value;
        updateTotal(coinTotal);
        sendCoinTotal(coinTotal);
    }

    void spendCoins(int value) {
        // The subtraction has no lower bound. Spending 150 from a total of 100 stores and uploads
        // -50.
        coinTotal -= value;
        updateTotal(coinTotal);
        sendCoinTotal(coinTotal);
    }

    void setAvatar(final String avatar){
        // Saves locally before uploading, so the stored avatar stays even if the upload fails.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("player_avatar", avatar);
        editor.apply();
        sendAvatarUpdate(avatar);
    }

    /**
     * Queues a form-encoded POST of the device id and the total. The response body is ignored and
     * errors are only printed, so after a failed upload the server lags the local total until the
     * next change is sent.
     */
    private void sendCoinTotal(final int total){
        final String url = "http://api.example/velviria/updateScore.php";
        StringRequest playerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body, so getDevice is read at
                // send time, not at the moment the request was queued.
                Map<String, String> params = new HashMap<>();
                params.put("device", getDevice());
                params.put("score", String.valueOf(total));
                return params;
            }
        };
        playerRequestQueue.add(playerRequest);
    }

    /**
     * Same request shape as sendCoinTotal, but it sends the avatar string instead of the score.
     */
    private void sendAvatarUpdate(final String avatar){
        final String url = "http://api.example/velviria/updateAvatar.php";
        StringRequest playerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("device", getDevice());
                params.put("avatar", avatar);
                return params;
            }
        };
        playerRequestQueue.add(playerRequest);
    }

    /**
     * Only persists the value. Callers must keep coinTotal in step themselves, as addCoins and
     * spendCoins do.
     */
    private void updateTotal(int total) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("coin_total", total);
        editor.apply();
    }

    /**
     * Stores identity without touching the coin total. The local flag is the value isPlayerUpdated
     * reports later.
     */
    void updatePlayer(String name, String device, boolean local){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("player_name", name);
        editor.putString("player_device", device);
        editor.putBoolean("player_updated", local);
        editor.apply();
    }

    void updatePlayer(String name, String device, String facebook, int total){
        // Replaces the cached total and the stored total together, and sends nothing to the
        // server.
        coinTotal = total;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("player_name", name);
        editor.putString("player_device", device);
        editor.putString("player_facebook_id", facebook);
        editor.putInt("coin_total", total);
        editor.apply();
    }

    boolean isPlayerUpdated(){
        return pref.getBoolean("player_updated", false);
    }

    public String getName() {
        // Null until updatePlayer has stored a name.
        return pref.getString("player_name", null);
    }

    String getDevice(){
        // Null until updatePlayer stores it. The uploads use it as the device parameter, and
        // LeaderboardAdapter compares it to pick the highlighted row.
        return pref.getString("player_device", null);
    }

    String getAvatar(){
        // Defaults to "1", which lines up with avatar 1 being unlocked by default.
        return pref.getString("player_avatar", "1");
    }

    String getFacebookId(){
        return pref.getString("player_facebook_id", null);
    }

    long getLastAdtime(){
        // Zero when no ad time has ever been stored.
        return pref.getLong("player_last_ad_time", 0);
    }

    int getBoardTotal(){
        // Level 1, the default, gives 60, and each further level adds 10. For example, level 3
        // gives 80.
        int value = pref.getInt("player_board_total", 1);
        return (value * 10) + 50;
    }

    int getGenerateTime(){
        // Level times 100: level 1 gives 100 and level 4 gives 400.
        int value = pref.getInt("player_generate_time", 1);
        return value * 100;
    }

    int getGenerateTotal(){
        // Returns the raw level, unlike the other value getters, which scale it.
        return pref.getInt("player_generate_total", 1);
    }

    int getBronzeValue(){
        // Level times 100: level 2 gives 200.
        int value = pref.getInt("player_bronze_value", 1);
        return value * 100;
    }

    int getSilverValue(){
        // Level times 200: level 2 gives 400.
        int value = pref.getInt("player_silver_value", 1);
        return value * 200;
    }

    int getGoldValue(){
        // Level times 500: level 2 gives 1000.
        int value = pref.getInt("player_gold_value", 1);
        return value * 500;
    }

    /**
     * Reads the same key as getBoardTotal but returns the unscaled counter. The other level
     * getters below do the same for their own keys.
     */
    int getBoardLevel(){
        return pref.getInt("player_board_total", 1);
    }

    int getGenerateTimeLevel(){
        return pref.getInt("player_generate_time", 1);
    }

    int getGenerateTotalLevel(){
        return pref.getInt("player_generate_total", 1);
    }

    int getBronzeLevel(){
        return pref.getInt("player_bronze_value", 1);
    }

    int getSilverLevel(){
        return pref.getInt("player_silver_value", 1);
    }

    int getGoldLevel(){
        return pref.getInt("player_gold_value", 1);
    }

    /**
     * Read-modify-write of the stored counter. Because apply() updates memory immediately, two
     * calls in a row raise the level by two.
     */
    void levelUpBoard(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_board_total", getBoardLevel() + 1);
        editor.apply();
    }

    void levelUpGenerateTime(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_generate_time", getGenerateTimeLevel() + 1);
        editor.apply();
    }

    void levelUpGenerateTotal(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_generate_total", getGenerateTotalLevel() + 1);
        editor.apply();
    }

    void levelUpBronze(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_bronze_value", getBronzeLevel() + 1);
        editor.apply();
    }

    void levelUpSilver(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_silver_value", getSilverLevel() + 1);
        editor.apply();
    }

    void levelUpGold(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_gold_value", getGoldLevel() + 1);
        editor.apply();
    }

    /**
     * Stores the level as given, with no range check. Level 0 would make the matching cost use an
     * exponent of -1, so the board price would become 250.
     */
    void setBoardLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_board_total", level);
        editor.apply();
    }

    void setGenerateTimeLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_generate_time", level);
        editor.apply();
    }

    void setGenerateTotalLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_generate_total", level);
        editor.apply();
    }

    void setBronzeLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_bronze_value", level);
        editor.apply();
    }

    void setSilverLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_silver_value", level);
        editor.apply();
    }

    void setGoldLevel(int level){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("player_gold_value", level);
        editor.apply();
    }

    double getBoardTotalCost(){
        int value = pref.getInt("player_board_total", 1);
        // Price is 500 times 2 to the power (level - 1). Level 1 costs 500, level 4 costs 4000,
        // and level 9 gives 128000, which rounds to 130000.
        double price = 500 * Math.pow(difficulty, value - 1);
        // new BigDecimal(double) keeps the exact binary value. MathContext(2) then rounds it to
        // two significant digits using HALF_UP.
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    double getGenerateTimeCost(){
        int value = pref.getInt("player_generate_time", 1);
        // Same curve from a base of 1000, so level 8 gives 128000, which is returned as 130000.
        double price = 1000 * Math.pow(difficulty, value - 1);
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    double getGenerateTotalCost(){
        int value = pref.getInt("player_generate_total", 1);
        // Base 5000: level 5 costs 80000 and level 9 rounds 1280000 to 1300000.
        double price = 5000 * Math.pow(difficulty, value - 1);
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    double getBronzeValueCost(){
        int value = pref.getInt("player_bronze_value", 1);
        // Base 20000: level 3 costs 80000.
        double price = 20000 * Math.pow(difficulty, value - 1);
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    double getSilverValueCost(){
        int value = pref.getInt("player_silver_value", 1);
        // Base 50000: level 4 costs 400000.
        double price = 50000 * Math.pow(difficulty, value - 1);
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    double getGoldValueCost(){
        int value = pref.getInt("player_gold_value", 1);
        // Base 100000: level 8 gives 12800000, which rounds to 13000000.
        double price = 100000 * Math.pow(difficulty, value - 1);
        BigDecimal bd = new BigDecimal(price);
        bd = bd.round(new MathContext(2));
        return bd.doubleValue();
    }

    boolean isTutorialShown(){
        // Defaults to false. setTutorialShown sets it once and nothing here clears it.
        return pref.getBoolean("player_tutorial_shown", false);
    }

    void setTutorialShown(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_tutorial_shown", true);
        editor.apply();
    }

    /**
     * Avatar 1 defaults to unlocked and has no unlock method. Avatars 2 to 10 default to locked.
     */
    boolean isAvatar1Unlocked(){return pref.getBoolean("player_avatar_1_unlocked", true);}
    boolean isAvatar2Unlocked(){return pref.getBoolean("player_avatar_2_unlocked", false);}
    boolean isAvatar3Unlocked(){return pref.getBoolean("player_avatar_3_unlocked", false);}
    boolean isAvatar4Unlocked(){return pref.getBoolean("player_avatar_4_unlocked", false);}
    boolean isAvatar5Unlocked(){return pref.getBoolean("player_avatar_5_unlocked", false);}
    boolean isAvatar6Unlocked(){return pref.getBoolean("player_avatar_6_unlocked", false);}
    boolean isAvatar7Unlocked(){return pref.getBoolean("player_avatar_7_unlocked", false);}
    boolean isAvatar8Unlocked(){return pref.getBoolean("player_avatar_8_unlocked", false);}
    boolean isAvatar9Unlocked(){return pref.getBoolean("player_avatar_9_unlocked", false);}
    boolean isAvatar10Unlocked(){return pref.getBoolean("player_avatar_10_unlocked", false);}

    /**
     * Each unlock method only writes true, so repeat calls change nothing and no method here locks
     * an avatar again.
     */
    void unlockAvatar2(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_2_unlocked", true);
        editor.apply();
    }
    void unlockAvatar3(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_3_unlocked", true);
        editor.apply();
    }
    void unlockAvatar4(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_4_unlocked", true);
        editor.apply();
    }
    void unlockAvatar5(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_5_unlocked", true);
        editor.apply();
    }
    void unlockAvatar6(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_6_unlocked", true);
        editor.apply();
    }
    void unlockAvatar7(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_7_unlocked", true);
        editor.apply();
    }
    void unlockAvatar8(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_8_unlocked", true);
        editor.apply();
    }
    void unlockAvatar9(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_9_unlocked", true);
        editor.apply();
    }
    void unlockAvatar10(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_avatar_10_unlocked", true);
        editor.apply();
    }

    /**
     * All twelve treasure flags default to locked.
     */
    boolean isTreasure1Unlocked(){return pref.getBoolean("player_treasure_1_unlocked", false);}
    boolean isTreasure2Unlocked(){return pref.getBoolean("player_treasure_2_unlocked", false);}
    boolean isTreasure3Unlocked(){return pref.getBoolean("player_treasure_3_unlocked", false);}
    boolean isTreasure4Unlocked(){return pref.getBoolean("player_treasure_4_unlocked", false);}
    boolean isTreasure5Unlocked(){return pref.getBoolean("player_treasure_5_unlocked", false);}
    boolean isTreasure6Unlocked(){return pref.getBoolean("player_treasure_6_unlocked", false);}
    boolean isTreasure7Unlocked(){return pref.getBoolean("player_treasure_7_unlocked", false);}
    boolean isTreasure8Unlocked(){return pref.getBoolean("player_treasure_8_unlocked", false);}
    boolean isTreasure9Unlocked(){return pref.getBoolean("player_treasure_9_unlocked", false);}
    boolean isTreasure10Unlocked(){return pref.getBoolean("player_treasure_10_unlocked", false);}
    boolean isTreasure11Unlocked(){return pref.getBoolean("player_treasure_11_unlocked", false);}
    boolean isTreasure12Unlocked(){return pref.getBoolean("player_treasure_12_unlocked", false);}

    /**
     * Unlocking is one-way: each method writes true and nothing in this class writes false.
     */
    void unlockTreasure1(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_1_unlocked", true);
        editor.apply();
    }
    void unlockTreasure2(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_2_unlocked", true);
        editor.apply();
    }
    void unlockTreasure3(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_3_unlocked", true);
        editor.apply();
    }
    void unlockTreasure4(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_4_unlocked", true);
        editor.apply();
    }
    void unlockTreasure5(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_5_unlocked", true);
        editor.apply();
    }
    void unlockTreasure6(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_6_unlocked", true);
        editor.apply();
    }
    void unlockTreasure7(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_7_unlocked", true);
        editor.apply();
    }
    void unlockTreasure8(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_8_unlocked", true);
        editor.apply();
    }
    void unlockTreasure9(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_9_unlocked", true);
        editor.apply();
    }
    void unlockTreasure10(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_10_unlocked", true);
        editor.apply();
    }
    void unlockTreasure11(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_11_unlocked", true);
        editor.apply();
    }
    void unlockTreasure12(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("player_treasure_12_unlocked", true);
        editor.apply();
    }
}
