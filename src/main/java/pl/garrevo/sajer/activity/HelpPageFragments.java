/*
 * Shows one page of the paged help screen. newInstance stores the page index in the fragment
 * arguments, onCreate reads it back, and onCreateView picks the matching HTML text and image.
 * Indices 0 to 4 map to help pages 1 to 5; any other index returns the inflated layout with
 * nothing filled in.
 */
package pl.garrevo.sajer.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sejer.biblioexos.R;

public class HelpPageFragments extends Fragment {

  /**
   * The index travels in the arguments bundle rather than a constructor, so the framework can
   * recreate the fragment with the same page.
   */
  public static HelpPageFragments newInstance(int pageNumber) {
    HelpPageFragments fragment = new HelpPageFragments();
    Bundle args = new Bundle();
    args.putInt("pageNumber", pageNumber);
    fragment.setArguments(args);
    return fragment;
  }

  private int pageNumber;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to page 0 when the key is absent.
    pageNumber = getArguments().getInt("pageNumber", 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.help_slide_page, container, false);
    TextView text = (TextView) rootView.findViewById(R.id.help_text);
    ImageView image = (ImageView) rootView.findViewById(R.id.help_image);
    // imgRes is assigned only in the matched cases, which is why the default returns before
    // setImageResource can use it.
    int imgRes;
    switch(pageNumber) {
    case 0:
      text.setText(Html.fromHtml(getString(R.string.help_1)));
      imgRes = R.drawable.help_1;
      break;
    case 1:
      text.setText(Html.fromHtml(getString(R.string.help_2)));
      imgRes = R.drawable.help_2;
      break;
    case 2:
      text.setText(Html.fromHtml(getString(R.string.help_3)));
      imgRes = R.drawable.help_3;
      break;
    case 3:
      text.setText(Html.fromHtml(getString(R.string.help_4)));
      imgRes = R.drawable.help_4;
      break;
    case 4:
      text.setText(Html.fromHtml(getString(R.string.help_5)));
      imgRes = R.drawable.help_5;
      break;
    default:
      return rootView;
    }
    image.setImageResource(imgRes);

    return rootView;
  }

}
