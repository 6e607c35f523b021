/*
 * Runs the search screen: a query field, the current engine's icon, a right-side action button,
 * and a list of matching history rows followed by engine suggestions. Typing goes to
 * SearchTextChangeListener, which fills the adapter's history and asks suggestionProvider for
 * suggestions delivered to SuggestionListener. Enter, editor actions, list taps and the right
 * button end in submitQuery or cancelSearch. These hide the keyboard and forward to the host
 * activity when it implements SearchListener. The fragment listens for engine changes from
 * onViewCreated until onDestroyView, swapping its icon and provider.
 */
package app.browser.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BrowserItem;
import app.search.SearchEngineManager;
import app.search.SearchEngineManager.SearchEngineListener;
import app.search2.SuggestionProvider;

import app.util.Utils;

import com.welrito.browserz.R;
import com.welrito.browserz.view.ClearTextEditText;

import java.util.List;

public class SearchFragment extends Fragment implements SearchEngineListener {

	public TextView rightText;
	public ImageView engineIcon;
	public ClearTextEditText searchEdit;

	public RecyclerView resultList;

	/**
	 * The query the field is reset to whenever it is shown; submitIfChanged treats text equal to
	 * it as a cancel.
	 */
	public String query = "";

	public SuggestionProvider suggestionProvider;
	public SuggestionAdapter suggestionAdapter;

	public SearchFragment() {
		// The provider comes from whichever engine is current at construction and is replaced in
		// onEngineChanged.
		suggestionProvider = SearchEngineManager.getEngine().getSuggestionProvider();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		engineIcon = (ImageView) view.findViewById(R.id.searchbar_search_engine_iv);
		searchEdit = (ClearTextEditText) view.findViewById(R.id.searchbar_edit);
		rightText = (TextView) view.findViewById(R.id.searchbar_right_tv);

		engineIcon.setImageResource(SearchEngineManager.getEngine().getIconRes());

		// Tapping the engine icon opens search settings; the right text submits or cancels.
		engineIcon.setOnClickListener(new SearchIconClickListener(SearchFragment.this));
		rightText.setOnClickListener(new SearchActionClickListener(SearchFragment.this));

		resultList = (RecyclerView) view.findViewById(R.id.searchbar_result);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		resultList.setLayoutManager(linearLayoutManager);
		suggestionAdapter = new SuggestionAdapter();
		resultList.setAdapter(suggestionAdapter);

		return view;
	}

	/**
	 * The engine listener added in onViewCreated leaves with the views it updates.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SearchEngineManager.removeListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The key listener and the editor-action listener both go through submitIfChanged, so
		// Enter and IME actions follow the same submit-or-cancel rule.
		searchEdit.setOnKeyListener(new EnterKeyListener());
		searchEdit.setOnEditorActionListener(new EditorActionListener());
		searchEdit.setOnTextChangedListener(new SearchTextChangeListener(SearchFragment.this));
		searchEdit.setText(query);
		searchEdit.requestFocus();
		Utils.showKeyboard(getContext(), searchEdit);

		SearchEngineManager.addListener(this);
	}

	@Override
	public void onEngineChanged() {
		// While hidden, only the provider is swapped; onHiddenChanged refreshes the icon from the
		// engine when the fragment is shown.
		if (!isHidden()) {
			engineIcon.setImageResource(SearchEngineManager.getEngine().getIconRes());
		}
		suggestionProvider = SearchEngineManager.getEngine().getSuggestionProvider();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (query != null) {
				engineIcon.setImageResource(SearchEngineManager.getEngine().getIconRes());
			}
			// Each time the fragment is shown again, the field is reset to query, focused and
			// passed to Utils.showKeyboard once more.
			searchEdit.setText(query);
			searchEdit.requestFocus();
			Utils.showKeyboard(getContext(), searchEdit);
		}
	}

	public final void submitQuery(String query) {
		// Utils.hideKeyboard(getActivity()) runs first, even when the host does not implement SearchListener and nothing
		// is forwarded.
		Utils.hideKeyboard(getActivity());
		if (getActivity() instanceof SearchListener) {
			((SearchListener) getActivity()).onSearch(query);
		}
	}

	/**
	 * Mirrors submitQuery: the keyboard is hidden first, then the host is told of the cancel.
	 */
	public final void cancelSearch() {
		Utils.hideKeyboard(getActivity());
		if (getActivity() instanceof SearchListener) {
			((SearchListener) getActivity()).onSearchCancelled();
		}
	}

	public static class SearchCompleteViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;

		public SearchCompleteViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.text);
		}
	}

	/**
	 * Rows show history first, then suggestions. Positions below historyCount use view type 0 and
	 * index history directly, and later positions subtract historyCount. For 2 history items and 3
	 * suggestions there are 5 rows, and position 3 shows suggestions.get(1).
	 */
	public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
		public List<String> suggestions;
		public List<BrowserItem> history;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Type 0, which getItemViewType gives the leading history positions, gets the two-line
			// history layout; every other type is a suggestion row.
			if (viewType == 0) {

				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.two_line_autocomplete, viewGroup, false);
				view.setOnClickListener(this);
				return new HistoryViewHolder(view);
			} else {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_complete_item, viewGroup, false);
				view.setOnClickListener(this);
				return new SearchCompleteViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof SearchCompleteViewHolder) {
				((SearchCompleteViewHolder) viewHolder).textView.setText(suggestions.get(position - historyCount()));
				((SearchCompleteViewHolder) viewHolder).itemView.setTag(suggestions.get(position - historyCount()));
			} else if (viewHolder instanceof HistoryViewHolder) {
				BrowserItem historyItem = history.get(position);
				((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_history);
				((HistoryViewHolder) viewHolder).titleText.setText(historyItem.title);
				((HistoryViewHolder) viewHolder).urlText.setText(historyItem.url);
				((HistoryViewHolder) viewHolder).itemView.setTag(historyItem.url);
			}
		}

		@Override
		public void onClick(View v) {
			// Both row kinds carry a String tag, either a history url or a suggestion's text, and
			// either one is submitted directly as the query without the change check.
			if (v.getTag() != null && v.getTag()instanceof String) {
				submitQuery((String) v.getTag());
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position < historyCount()) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty, so the adapter shows nothing before the first text
			// change.
			return historyCount() + (suggestions == null ? 0 : suggestions.size());
		}

		public final int historyCount() {
			return history == null ? 0 : history.size();
		}

	}

	public static class HistoryViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public TextView urlText;
		public ImageView iconView;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title);
			urlText = (TextView) itemView.findViewById(R.id.url);
			iconView = (ImageView) itemView.findViewById(R.id.suggestionIcon);
		}
	}

	/**
	 * Implemented by the host activity to receive the result. If the activity does not implement
	 * it, submits and cancels only hide the keyboard.
	 */
	public interface SearchListener {
		/**
		 * cancel search.
		 */
		void onSearchCancelled();

		/**
		 * do search.
		 */
		void onSearch(String query);
	}

	public class EnterKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed here, and only its key-down submits; all other keys pass through
			// to the field.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					submitIfChanged(SearchFragment.this, searchEdit.getText().toString());
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Treats go, done, next, send and search actions as a submit and consumes them; other actions
	 * return false and keep their default handling.
	 */
	public class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_ACTION_SEARCH || event.getAction() == KeyEvent.KEYCODE_ENTER) {
				submitIfChanged(SearchFragment.this, searchEdit.getText().toString());
				return true;
			}
			return false;
		}
	}

	/**
	 * Submits only text that is non-empty and differs from fragment.query; anything else cancels.
	 * With query "news", entering "news" or leaving the field empty cancels, while "sports" is
	 * submitted.
	 */
	public static void submitIfChanged(SearchFragment fragment, String query) {
		if (!TextUtils.isEmpty(query) && !query.equals(fragment.query)) {
			fragment.submitQuery(query);
		} else {
			fragment.cancelSearch();
		}
	}

}
