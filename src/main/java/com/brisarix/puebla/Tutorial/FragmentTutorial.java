/*
 * Builds one page of the tutorial pager from an integer section argument, which newInstanse
 * stores, so instances must be made through that factory to have arguments. Sections 1 and 2 hide
 * the next button. Section 3 makes the button open MainActivity and finish the hosting activity,
 * which ends the tutorial. Any other value, or a bundle without the key, leaves the button visible
 * with no listener.
 */
package com.brisarix.puebla.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;

public class FragmentTutorial extends Fragment {

	private static final String SECTION = "SECTION";
	private Activity activity;
	
	public FragmentTutorial()
	{}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the section 3 click listener needs it later, both to start
		// MainActivity and to finish it.
		activity = getActivity();
		View V = inflater.inflate(R.layout.fragment_tutorial, container, false);
		Button siguiente = (Button) V.findViewById(R.id.siguiente);
		
		Bundle args = getArguments();
		if(args.containsKey(SECTION))
		{
			switch (args.getInt(SECTION))
			{
			case 1:
				siguiente.setVisibility(View.INVISIBLE);
				break;
			case 2:
				siguiente.setVisibility(View.INVISIBLE);
				break;
			case 3:
				siguiente.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, MainActivity.class);
						startActivity(i);
						activity.finish();
					}
				});
			default:
				break;
			}
		}
		return V;
	}
	
	public static FragmentTutorial newInstanse(int section)
	{
		FragmentTutorial f = new FragmentTutorial();
		Bundle args = new Bundle();
		args.putInt(SECTION, section);
		f.setArguments(args);
		f.setRetainInstance(true);
		
		return f;
	}
	
}
