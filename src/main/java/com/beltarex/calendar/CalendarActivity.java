/*
 * Shows the travel-calendar screen for one route. It sets up a toolbar with an up arrow and fills
 * the route name from the LineInfo passed in the intent extra "line". Pressing the up arrow goes
 * back the same way as the system back key.
 */
package com.beltarex.calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LineInfo;

/**
 * 出行日历
 */
public class CalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // The extra may be absent, so line can be null; the name view then keeps its layout text.
        LineInfo line = (LineInfo) getIntent().getSerializableExtra("line");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("出行日历");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView lineNameTextView = (TextView) findViewById(R.id.tv_line_name);
        if (line != null) {
            lineNameTextView.setText(line.getLname());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
