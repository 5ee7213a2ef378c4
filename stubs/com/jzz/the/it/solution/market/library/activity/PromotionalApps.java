// Stand-in for the maker's promotion screen (a library no registry serves): a plain activity
// that only says what it is.
package com.jzz.the.it.solution.market.library.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PromotionalApps extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Promoted apps");
        setContentView(text);
    }
}
