package com.beltarex.tusheng;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class BaseActivity extends AppCompatActivity {

    public TuShengApp app;

    public Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TuShengApp) getApplication();
    }

    /** The server's reply as the given type, or null when it is empty or no JSON (a proxy's or portal's page). */
    public <T> T parseReply(String reply, Class<T> type) {
        try {
            return gson.fromJson(reply, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
