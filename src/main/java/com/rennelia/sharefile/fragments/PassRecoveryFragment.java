/*
 * Security-question recovery screen: it shows the stored question and checks the typed answer
 * against the stored answer, both read through Prefs. The answer is submitted from the keyboard's
 * done or enter action or from the toolbar menu item. A matching answer opens
 * ChangePasswordActivity and finishes the host activity. The toolbar home button and the back key
 * instead pop this fragment and hide the keyboard.
 */
package com.rennelia.sharefile.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.share.util.Prefs;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.ChangePasswordActivity;

public class PassRecoveryFragment extends Fragment {
    private EditText etPin_ans;
    private TextView tv_msg_ans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's toolbar becomes the action bar, so its up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        etPin_ans = view.findViewById(R.id.etv_pin_ans);
        tv_msg_ans = view.findViewById(R.id.tv_msg_ans);
        // Shows the stored question; an empty string when none has been saved.
        tv_msg_ans.setText("" + Prefs.getStringPref(getContext(), "PREF_SECURITY_QUESTION", ""));


        etPin_ans.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles the custom action id, IME_NULL from a hardware enter key, and the done
                // action; any other action goes back to the default handling.
                if (id == R.id.track || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                    onNext();
                    return true;
                }
                return false;
            }
        });

        etPin_ans.setFocusableInTouchMode(true);
        // Lets the back key close only this screen, not the whole activity.
        etPin_ans.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finishFragment();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishFragment();
                return true;
            // menu_next runs onNext and then also falls through to the superclass call.
            case R.id.menu_next:
                onNext();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishFragment() {
        // Pops this fragment from the activity's back stack, then hides the keyboard using the
        // answer field's window token.
        getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
    }

    private void onNext() {
        // if the answer is valid open the password change screen, else show error
        String ans = etPin_ans.getText().toString();
        // Checks run in order, so "abc" gets the minimum-length error without being compared to
        // the stored answer.
        if (TextUtils.isEmpty(ans)) {
            etPin_ans.setError(getResources().getString(R.string.enter_password_answer));
        } else if (ans.length() < 4) {
            etPin_ans.setError(getResources().getString(R.string.answer_minimum_characters));
        } else if (!ans.equals(Prefs.getStringPref(getContext(), "PREF_SECURITY_ANSWER", ""))) {
            etPin_ans.setError(getResources().getString(R.string.wrong_answer));
        }else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));
            // Finishing the host activity means back from the password change screen does not
            // return to this recovery screen.
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cml_change_password, menu);

        // Relabels the next item as done.
        menu.findItem(R.id.menu_next).setTitle(getResources().getString(R.string.done));
    }
}
