/*
 * Adapts a list of Bank objects for a list-style view, showing each bank's name in both the closed
 * view and the drop-down. The same list goes to the superclass and into a field, and getItem and
 * getCount read the field.
 */
package app.driver.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnelor.kumpooldriverapp.model.Bank;

import java.util.List;

public class BankAdapter extends ArrayAdapter<Bank> {

    private List<Bank> banks;

    public BankAdapter(Context context, int resource, List<Bank> banks) {
        super(context, resource, banks);
        this.banks = banks;
    }

    @Override
    public Bank getItem(int position)
    {

        return banks.get(position);
    }

    @Override
    public int getCount() {

        return this.banks.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates the row from the resource passed in, and the cast needs that
        // layout's root to be a TextView. setText then replaces the toString text ArrayAdapter
        // would show.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(banks.get(position).getName());

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(banks.get(position).getName());

        return view;
    }
}
