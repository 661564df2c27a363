/*
 * A Robolectric test of the customer list. StandIns are installed, so the screen's list and search
 * requests are answered, and StandIns.settle() waits them out. The test checks the count from the
 * server, the search header swap, and a search narrowed to one. It then checks that the add button
 * opens NewCustomerActivity, and that a row tap stores the customer and opens device choice.
 */
package com.dj.djmshare.ui.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.choose.CustomerChoiceActivity;
import com.dj.djmshare.ui.choose.NewCustomerActivity;
import com.dj.djmshare.ui.choose.DeviceChoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ui.adapter.CustomerAdapter;

/** The customer list: the shop's customers from the server, a search, choosing one, and the way to add one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomersTest {

    @Test
    public void theShopsCustomersAreListedSearchedAndOneIsChosen() {
        StandIns.install();
        // The stored unique number must be set before the screen is built, because the list is
        // loaded during setup.
        PrefsHelper.putString("djm_uniquenumber", "1");
        CustomerChoiceActivity screen = Robolectric.buildActivity(CustomerChoiceActivity.class).setup().get();
        // The list arrives asynchronously, so the adapter is read only after settling.
        StandIns.settle();
        ListView list = screen.findViewById(R.id.lv_customer);
        CustomerAdapter adapter = (CustomerAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());

        EditText search = screen.findViewById(R.id.et_record_search);
        search.requestFocus();
        // Focusing the search and typing swaps the header. The title is hidden and a cancel link
        // shown.
        search.setText("Chen");
        assertTrue(search.isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_title_customer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_cancel_customer).getVisibility());
        // The IME search action sends the query, and its answer replaces the adapter's contents in
        // place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.settle();
        assertEquals(1, adapter.getCount());
        assertEquals("Chen Jing", adapter.getCustomers().get(0).getClientname());

        // The add button has no id the test uses, so it is found by its label.
        ViewsByText.withText(screen, R.string.top_add).performClick();
        assertEquals(NewCustomerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A null convertView makes the adapter inflate a fresh row with its own click handler.
        adapter.getView(0, null, list).findViewById(R.id.item_customer_layout).performClick();
        assertEquals(DeviceChoiceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Choosing a row stores that customer's id and name before device choice opens.
        assertEquals("2", PrefsHelper.getString2("client_id"));
        assertEquals("Chen Jing", PrefsHelper.getString2("client_name"));
    }
}
