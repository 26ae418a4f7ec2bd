/*
 * Shows the leaderboard. onCreate wires a RecyclerView to an adapter over the activity's own row
 * list, then getLeaderboard fetches the server's JSON array with Volley. Each entry is appended to
 * that same list as a LeaderboardData, and the adapter is told to redraw. Because the list is
 * shared by reference, the adapter must exist before the first response arrives, and the order in
 * onCreate ensures this.
 */
package com.velviria.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private Coins coins;
    /**
     * Rows are only appended, never cleared, so each fetch adds to what is already shown.
     */
    private List<LeaderboardData> leaderboard = new ArrayList<>();
    private LeaderboardAdapter adapter;
    private RequestQueue leaderboardRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        coins = new Coins(this);
        RecyclerView leaderboardList = findViewById(R.id.leaderboard_list);
        leaderboardList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaderboardAdapter(this, leaderboard, coins);
        leaderboardList.setAdapter(adapter);

        leaderboardRequestQueue = Volley.newRequestQueue(this);
        getLeaderboard();
    }

    private void getLeaderboard(){
        final String url = "http://api.example/velviria/getLeaderboard.php";
        StringRequest leaderboardRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray players = new JSONArray(response);
                    // getString turns the numeric place and score into text, so a place of 1
                    // becomes "1"; a missing key throws and ends the loop.
                    for (int i = 0; i < players.length(); i++) {
                        JSONObject player = players.getJSONObject(i);
                        leaderboard.add(new LeaderboardData(player.getString("place"), player.getString("name"),
                                player.getString("score"), player.getString("device"),
                                player.isNull("facebook") ? null : player.getString("facebook"), player.getString("avatar")));
                    }
                } catch (JSONException e) {
                    // Rows parsed before the bad entry stay in the list and are still shown by the
                    // notify below.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, leaving the list as it was, which is empty on
                // first load.
                error.printStackTrace();
            }
        });
        leaderboardRequestQueue.add(leaderboardRequest);
    }
}
