/*
 * Inflates the navbar layout and wires its three controls. Back finishes the hosting activity
 * unless a screen replaces that action. The right button runs a listener set through
 * setBtnSearchClickListener if there is one; otherwise, while searchEnable is true, it swaps the
 * title for the search box and back. Text typed while the box is visible goes to every registered
 * SearchInterface. searchEnable, searchClickListener and the listener list are shared between the
 * setters and these handlers, so setting them before or after inflation both take effect at the
 * next tap.
 */
package com.belrobex.cloud.projectcloud.view.head;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' title bar: a back button, the title, and a right button that opens a search box
 * (while search is enabled) or runs the listener a screen gives it.
 */
public class Navbar extends LinearLayout {

    private TextView btnBack;
    private TextView title;
    private EditText searchInput;
    private TextView btnSearch;

    private boolean searchEnable = true;
    private OnClickListener searchClickListener;
    private List<SearchInterface> searchListeners = new ArrayList<>();

    public Navbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.navbar, this, true);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default blue is applied only when the layout XML gave the bar no background.
        if (getBackground() == null) {
            setBackgroundColor(0xFF1E6FD9);
        }
        btnBack = (TextView) findViewById(R.id.navbar_back);
        title = (TextView) findViewById(R.id.navbar_title);
        searchInput = (EditText) findViewById(R.id.navbar_search_input);
        btnSearch = (TextView) findViewById(R.id.navbar_search);

        btnBack.setOnClickListener(v -> {
            // Back works only when the view's context is an Activity; in any other context the tap
            // does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        btnSearch.setOnClickListener(v -> {
            // A screen-supplied listener takes precedence, so the search box cannot be opened
            // while one is set, even with search enabled.
            if (searchClickListener != null) {
                searchClickListener.onClick(v);
            } else if (searchEnable) {
                toggleSearch();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes made while the box is hidden are not forwarded.
                if (searchInput.getVisibility() == VISIBLE) {
                    for (SearchInterface listener : searchListeners) {
                        listener.keyword(s.toString());
                    }
                }
            }
        });
    }

    private void toggleSearch() {
        if (searchInput.getVisibility() == VISIBLE) {
            // The text is cleared while the box is still visible, so afterTextChanged first sends
            // keyword("") to every listener, and only then does statusChanged(1) follow.
            searchInput.setText("");
            searchInput.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            for (SearchInterface listener : searchListeners) {
                listener.statusChanged(1);
            }
        } else {
            title.setVisibility(GONE);
            searchInput.setVisibility(VISIBLE);
            searchInput.requestFocus();
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Replaces the default back action, which finishes the screen.
     */
    public void addBtnBackClickListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    public void setSearchEnable(boolean enable) {
        searchEnable = enable;
        // Turning search off hides the button; setBtnSearchIcon shows it again later.
        btnSearch.setVisibility(enable ? VISIBLE : GONE);
    }

    public void addSearchListener(SearchInterface listener) {
        searchListeners.add(listener);
    }

    public void setBtnSearchIcon(int resId) {
        btnSearch.setText("");
        // Clearing the text leaves only the icon background visible.
        btnSearch.setBackgroundResource(resId);
        // This shows the button even after setSearchEnable(false); a tap then toggles search only
        // if searchEnable is true and no click listener is set.
        btnSearch.setVisibility(VISIBLE);
    }

    public void setBtnSearchClickListener(OnClickListener listener) {
        searchClickListener = listener;
    }

    public void dismissSearchIcon() {
        btnSearch.setVisibility(GONE);
    }
}
