/*
 * Shows a feedback form with an email field and a message field, styled with three bundled font
 * weights, and hands a valid submission to an email app through a chooser. onCreate inflates the
 * layout and then calls initGloble, which binds the views, sets the fonts and attaches the three
 * click handlers. Submit and Reset each swap which of the two buttons looks active before acting,
 * and the back text closes the screen. sendFeedback relies on the static isValidEmail check, and
 * onResume and onPause bracket the visible period with app-event activation calls.
 */
package com.drabelia.datamanager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;

public class FeedBackActivity extends AppCompatActivity {
    /**
     * These view fields stay null until initGloble assigns them, so no handler or helper may run
     * before onCreate has called it.
     */
    EditText editEmail,editMessage;
    TextView textViewBack,textFeedback,textEmail,textMessage;
    Button buttonReset,buttonSubmit;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before onResume calls activateApp; onPause makes the matching
        // deactivateApp call.
        Settings.sdkInitialize(getApplicationContext());
        setContentView(R.layout.feedback);

        initGloble();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
    /**
     * This must run after setContentView, because findViewById searches only the inflated layout.
     * Called earlier, every view would be null and the setTypeface calls would throw.
     */
    public void initGloble()
    {
        editEmail = findViewById(R.id.edit_email_address);
        editMessage = findViewById(R.id.edit_message);
        textViewBack = findViewById(R.id.textview_back);
        buttonReset = findViewById(R.id.button_reset);
        buttonSubmit = findViewById(R.id.button_submit);

        textFeedback = findViewById(R.id.textview_feedback);
        textEmail = findViewById(R.id.text_email_address);
        textMessage = findViewById(R.id.text_message);

        // Each font is loaded from the app's assets by path, so a renamed or missing font file
        // makes this call fail during onCreate.
        Typeface mTypefaceS = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Semibold.ttf");
        Typeface mTypefaceR = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        Typeface mTypefaceL = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Light.ttf");


        textViewBack.setTypeface(mTypefaceL);
        textFeedback.setTypeface(mTypefaceS);
        textEmail.setTypeface(mTypefaceR);
        textMessage.setTypeface(mTypefaceR);
        buttonReset.setTypeface(mTypefaceS);
        buttonSubmit.setTypeface(mTypefaceS);

        // Submit dims Reset (disabled drawable, primary text colour) and highlights itself (active
        // drawable, white) before sending. The styling changes even when sendFeedback rejects the
        // input.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonReset.setTextColor(getResources().getColor(R.color.primary_text));
                }
                catch(Exception e)
                {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonReset.setTextColor(getResources().getColor(R.color.primary_text));
                }
                try
                {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.white));
                }
                catch(Exception e)
                {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.white));
                }
                sendFeedback();
            }
        });

        // Reset clears the message first and then mirrors Submit's styling, so the button pressed
        // last is always the highlighted one.
        buttonReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetData();
                try
                {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.primary_text));
                }
                catch(Exception e)
                {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.primary_text));
                }
                try
                {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner);
                    buttonReset.setTextColor(getResources().getColor(R.color.white));
                }
                catch(Exception e)
                {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner);
                    buttonReset.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });


        textViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Only the message is cleared; the email address the user typed stays in place.
     */
    public void resetData()
    {
        editMessage.setText("");
    }
    public void sendFeedback()
    {
        if(editEmail.getText().toString().equals("") && editMessage.getText().toString().equals(""))
        {
            Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.cant_send_feedback), Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(isValidEmail(editEmail.getText()))
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The address typed into the form becomes the recipient list, and the message text
                // becomes the body under a fixed subject.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { editEmail.getText().toString() });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack");
                emailIntent.putExtra(Intent.EXTRA_TEXT, editMessage.getText());
                // The message/rfc822 type limits the chooser to apps that handle email content.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Select Email Client"));
                // finish runs right after the chooser starts, so the form closes whether or not
                // the user actually sends.
                finish();
            }
            else
            {
                Toast.makeText(FeedBackActivity.this, "Please Enter correct Email Id", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * onStart and onStop only defer to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
