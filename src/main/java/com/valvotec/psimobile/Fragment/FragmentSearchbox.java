/*
 * Runs a search field that passes typed text or a picked suggestion to the host activity.
 * Suggestions arrive as SearchChannel events on the shared EventBus, which this fragment listens
 * to only between onResume and onPause. Each event replaces the suggestion list, clears the field,
 * focuses it and opens the soft keyboard. The host must implement OnSearchListener.
 */
package com.valvotec.psimobile.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvotec.psimobile.Adapter.AutoCompleteAdapter;
import com.valvotec.psimobile.Handler.EventBus;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.Models.SearchChannel;
import com.valvotec.psimobile.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class FragmentSearchbox extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AutoCompleteTextView edtSearch;
    private ImageButton btnSearch;
    /**
     * The fragment's own copy of the list the autocomplete adapter is built from; onItemClick
     * indexes into it.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private OnSearchListener onSearchListener;
    private AutoCompleteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_searchbox, container, false);
        init(rootView);

        return rootView;
    }

    private void init(View rootView) {
        edtSearch = (AutoCompleteTextView) rootView.findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        boolean handled = false;
                        // Only the keyboard's search action is handled, and returning false for
                        // other actions lets the default behavior run. The text is passed as
                        // typed, even when empty.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            onSearchListener.onBtnSearchClick(edtSearch.getText().toString());
                            handled = true;
                        }
                        return handled;
                    }
                });
        edtSearch.setOnItemClickListener(this);

        btnSearch = (ImageButton) rootView.findViewById(R.id.btn_search);

        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired, so events posted
        // while the fragment is paused do not reach it.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void setSearchChannel(SearchChannel searchChannel) {
        // Copies the event's channels into the existing list, then builds a new adapter on each
        // event rather than reusing the old one.
        channels.clear();
        channels.addAll(searchChannel.getChannels());
        adapter = new AutoCompleteAdapter(getActivity(), R.layout.fragment_autocomplete, channels);
        edtSearch.setAdapter(adapter);
        // Clearing the text removes the previous query before the new suggestions are used.
        edtSearch.setText("");
        edtSearch.requestFocus();
        showKeyboard(edtSearch);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this an implicit request, which the system may decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context does not implement OnSearchListener.
        onSearchListener = (OnSearchListener) context;
    }

    @Override
    public void onClick(View view) {
        onSearchListener.onBtnSearchClick(edtSearch.getText().toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Maps the clicked position to an entry in channels and passes only that channel's number
        // to the host.
        onSearchListener.onItemSearchClick(channels.get(position).getChannelNumber());
    }

    /**
     * Callbacks the host implements. The first receives the raw query from the button or the
     * search key, and the second receives a channel number from a picked suggestion.
     */
    public interface OnSearchListener {
        void onBtnSearchClick(String s);
        void onItemSearchClick(int channelNumber);
    }
}
