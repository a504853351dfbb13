/*
 * Shows a help screen whose layout depends on the locale language, with a close button and a link
 * to a video screen. A language code ending in "zh" gets layout_help2 and any other code gets
 * layout_help. Both layouts must contain the title text, top_actionbar_switch and know_more views
 * that onCreate looks up.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.SystemUtility;

public class HelpActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String languageCode = SystemUtility.getLocaleLanguage(getApplicationContext());
        if(languageCode.endsWith("zh")) {
            setContentView(R.layout.layout_help2);
        } else {
            setContentView(R.layout.layout_help);
        }

        TextView txtTitle = (TextView)findViewById(R.id.top_actionbar_title_text);
        txtTitle.setText(getString(R.string.label_setting_item_3));

        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
        findViewById(R.id.know_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.top_actionbar_switch:
                // On this screen the top bar's switch acts as a back button and closes it.
                finish();
                break;
            case R.id.know_more:
                Intent intent = new Intent(getApplicationContext(), SettingVidioItem0Activity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
