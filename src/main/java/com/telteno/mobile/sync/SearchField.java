/*
 * An EditText that turns typing into a delayed search and the keyboard's search or done action
 * into an immediate one, reporting to a SearchCallback. Each real text change restarts a 2000 ms
 * timer for searchRunnable. Submitting non-empty text removes that timer and calls onSelect
 * directly, while empty text goes through cancelSearch and onCancel. Without a callback set, text
 * changes post nothing.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SearchField extends EditText
{
    /**
     * Static, so every SearchField shares it; it holds the text seen by the last onTextChanged
     * call that had a callback.
     */
    private static String lastQuery = "";
    
    private final Handler handler = new Handler();
    private final Runnable searchRunnable = new SearchFieldRunnable(this);
    
    SearchCallback callback;
    
    public SearchField(Context context)
    {
        this(context, null);
    }
    
    public SearchField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // plain text without suggestions
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    
    protected final void setCallback(SearchCallback callback)
    {
        this.callback = callback;
    }
    
    @Override
    public void onEditorAction(int actionCode)
    {

	// Done always hides the keyboard; search hides it only when the trimmed text is empty.
	boolean hideKeyboard = actionCode == EditorInfo.IME_ACTION_DONE;
	if (actionCode == EditorInfo.IME_ACTION_SEARCH || actionCode == EditorInfo.IME_ACTION_DONE)
	{
	    final String text = getText().toString().trim();
	    if (text.length() < 1)
	    {
		cancelSearch();
		hideKeyboard = true;
	    }
	    else
	    {
		handler.removeCallbacks(searchRunnable);
		if (callback != null)
		{
		    callback.onSelect(text);
		}
	    }
	    
	    if (hideKeyboard)
	    {
		// hide keyboard and clear focus
		final InputMethodManager imm = (InputMethodManager) ((SyncApplication)SyncApplication
		.getAppContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		clearFocus();
	    }
	}
	else
	{
	    super.onEditorAction(actionCode);
	}
    }
    
    @Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	{
    	if (callback != null)
    	{
    		// A change restarts the timer only if the text differs from lastQuery and its length
    		// changed, so swapping "a" for "b" (length 1 before and after) posts nothing.
    		if (!lastQuery.equals(text.toString()) && lengthAfter != lengthBefore) {
    			if (handler != null) {
    				handler.removeCallbacks(searchRunnable);
    				handler.postDelayed(searchRunnable, 2000);
    			}
    		}
	    	lastQuery = text.toString();
    	}
	 
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
    
    public final void clearSearch()
    {
        // setText triggers onTextChanged, which may post the delayed search, so the removal must
        // come after it.
        setText("");
        handler.removeCallbacks(searchRunnable);
        
        if (callback != null)
        {
        	//tell callback that search was cancelled
            callback.onSelect(null);
        }
    }
    
    public final void clearAndCancel()
    {
        setText("");
        cancelSearch();
    }
    
    private void cancelSearch()
    {
        handler.removeCallbacks(searchRunnable);
        clearFocus();
        
        if (callback != null)
        {
            callback.onCancel();
        }
    }
    
    public final boolean isTextSelected()
    {
        return getSelectionEnd() > 0 && getSelectionStart() != getSelectionEnd();
    }
}
