/*
 * Displays a string passed under "extra_string" in a text view below a toolbar, with an up arrow
 * and a share menu item. The text is kept in shareText, so the share action sends exactly the text
 * that is shown.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ShareIntents;

public class TestTextResultActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent; it is null if the extra was not supplied, and that
     * null is both displayed and shared.
     */
    private String shareText;

    public static void start(Context context, String string) {
        Intent intent = new Intent(context, TestTextResultActivity.class);
        intent.putExtra("extra_string", string);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyOrientationLock(this);

        setContentView(LayoutIds.activity_test_text_result);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar gets extra top padding for the status bar.
        AppUtils.applyStatusBarPadding(toolbar);

        // The action bar exists only after setSupportActionBar above; the check guards the calls
        // that configure the up arrow and title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(StringResources.test_text_title);
        }

        shareText = getIntent().getStringExtra("extra_string");
        ((TextView)findViewById(ViewIds.textView)).setText(shareText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuIds.text_result_test, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onCreate, and it is handled exactly like
        // back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == ViewIds.menuShare) {
            startActivity(ShareIntents.createShareIntent(shareText));
            return true;
        }

        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
