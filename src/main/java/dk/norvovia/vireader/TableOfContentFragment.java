/*
 * Shows the contents list inside the host activity and answers a tap by finishing that activity
 * with source 0 and the reference of the entry picked.
 */
package dk.norvovia.vireader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TableOfContentFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A custom ListFragment layout must contain a ListView with id android.R.id.list for
		// setListAdapter to find it.
		return inflater.inflate(R.layout.fragment_table_of_content, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// "toc" holds the chapter titles, "toc1" their hrefs at the same positions.
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getActivity().getIntent().getStringArrayListExtra("toc")));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent res = new Intent();
		res.putExtra("source", 0);
		// The position indexes "toc1" directly: a shorter list throws IndexOutOfBoundsException,
		// and a missing extra gives null and a NullPointerException.
		res.putExtra("tocId", getActivity().getIntent().getStringArrayListExtra("toc1").get(position));
		// The result is set before finish so that it is delivered when this activity exits.
		getActivity().setResult(Activity.RESULT_OK, res);
		getActivity().finish();
	}
}
