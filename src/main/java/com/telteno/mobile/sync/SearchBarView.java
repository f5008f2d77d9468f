package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.telteno.mobile.sync.util.DrawableTinter;

public class SearchBarView extends FrameLayout implements SearchCallback
{
  final SearchField searchField;

  private final ImageButton clearButton;

  private final ImageButton addStreamButton;

  private SearchTextListener listener;

  public SearchBarView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflate(context, R.layout.search_bar_view, this);
    searchField = (SearchField) findViewById(R.id.search_field);
    searchField.setCallback(this);
    searchField.setOnFocusChangeListener(new SearchBarFocusListener(this));

    clearButton = (ImageButton) findViewById(R.id.image_button_clear_search_text);
    clearButton.setOnClickListener(new SearchBarClickListener(this));

    addStreamButton = (ImageButton) findViewById(R.id.image_button_add_stream);
    addStreamButton.setOnClickListener(new SearchBarAddStreamListener(this));

    // tint the search field's compound drawables
    Drawable[] searchFieldDrawables = searchField.getCompoundDrawables();
    // getCompoundDrawables can have null entries; these go to the tinter as they are.
    for (Drawable drawable : searchFieldDrawables)
      DrawableTinter.tintDrawableColor(drawable, getResources().getColor(R.color.C4));

    // tint addStreamButton drawable
    DrawableTinter.tintViewColor(addStreamButton, getResources().getColor(R.color.C4));
  }

  public final void setListener(SearchTextListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onCancel()
  {
    // Cancelling clears the folder filter and the keyboard before the listener hears that the
    // search is inactive.
    FilterManager.clearFolderFilter(); // clear the filter on cancel
    hideKeyboard();

    if (listener != null)
      listener.onStateChange(false);
  }

  @Override
  public final void onSelect(String txt)
  {
    // A null text means the search was dismissed: the cancel steps run first, and then the
    // listener gets onStateChange(true).
    if (txt != null)
    {
      if (listener != null)
        listener.onTextChange(txt);
    }
    else
    {
      onCancel();

      if (listener != null)
        listener.onStateChange(true);
    }
  }

  /**
   * Called when the search gets enabled and wants to clear previous search and focus the view.
   */
  public final void showAndFocus()
  {
    requestFocus();
    resetSearch();
  }

  final void resetSearch()
  {
    searchField.clearAndCancel();
    addStreamButton.setVisibility(View.GONE);
  }

  /**
   * Hides the search bar text field's onscreen keyboard, for example after scrolling list or selecting a media file.
   */
  public final void dismissKeyboard()
  {
    hideKeyboard();
  }

  /**
   * Clears the search field.
   */
  protected final void clearField()
  {
    searchField.clearSearch();
  }

  /**
   * Makes sure the soft keyboard is hidden if it exists.
   */
  final void hideKeyboard()
  {
    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden only while the field is the active input and is attached to a window,
    // which has a token.
    if (inputManager != null && searchField != null && inputManager.isActive(searchField))
    {
      IBinder token = searchField.getWindowToken();
      if (token != null)
      {
        inputManager.hideSoftInputFromWindow(token, 0);
        // Focus is cleared so the keyboard does not come back from the field keeping focus.
        searchField.clearFocus();
      }
    }
  }

  /**
   * @return true if search currently contains some text
   */
  public final boolean hasText()
  {
    return searchField.length() > 0;
  }
}
