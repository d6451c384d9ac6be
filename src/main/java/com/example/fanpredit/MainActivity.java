/*
 * Takes the match id the user types and opens Prediction with it as the "match_id" extra.
 */
package com.example.fanpredit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    EditText match;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        match = findViewById(R.id.match_id);
        // The field is read when the button is pressed, not when the screen is created, so the
        // last typed text is sent. An empty field sends an empty string.
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Prediction.class);
                intent.putExtra("match_id", match.getText().toString());
                startActivity(intent);
            }
        });
    }
}
