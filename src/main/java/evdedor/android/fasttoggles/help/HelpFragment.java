/*
 * Pages through five fixed images with previous and next buttons and wraps around at both ends.
 * onCreate fills the list of image resources. onCreateView inflates the layout, wires both buttons
 * to this fragment and shows the first image. onClick then moves the page index and shows the
 * image at it.
 */
package evdedor.android.fasttoggles.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import evdedor.android.fasttoggles.R;

import java.util.ArrayList;

public class HelpFragment extends Fragment implements View.OnClickListener
{
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * Drawable resource ids in display order; page is the index of the one shown.
     */
    private ArrayList<Integer> images;
    private int page;
    private ImageView imageView;

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.id_help_fragment_prev:
                // The bounds 0 and 4 are fixed to five images: previous on page 0 goes to 4, and
                // next on page 4 goes to 0. Both bounds must change if the list length changes.
                if(this.page <= 0)
                {
                    this.page = 4;
                }
                else
                {
                    this.page--;
                }
                this.imageView.setImageResource(this.images.get(this.page));
                break;

            case R.id.id_help_fragment_next:
                if(this.page >= 4)
                {
                    this.page = 0;
                }
                else
                {
                    this.page++;
                }
                this.imageView.setImageResource(this.images.get(this.page));
                break;
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The list is filled in onCreate, so it already exists when onCreateView reads element 0.
        this.images = new ArrayList<Integer>();
        this.images.add(R.drawable.pro_version_1);
        this.images.add(R.drawable.pro_version_2);
        this.images.add(R.drawable.pro_version_3);
        this.images.add(R.drawable.pro_version_4);
        this.images.add(R.drawable.pro_version_5);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.layout_activity_help_fragment, container, false);

        this.nextButton = (ImageButton) rootView.findViewById(R.id.id_help_fragment_next);
        this.nextButton.setOnClickListener(this);

        this.prevButton = (ImageButton) rootView.findViewById(R.id.id_help_fragment_prev);
        this.prevButton.setOnClickListener(this);

        this.imageView = (ImageView) rootView.findViewById(R.id.id_help_fragment_image);
        this.imageView.setImageResource(this.images.get(0));
        // The page resets to 0 every time the view is created, which keeps it in step with the
        // image set just above.
        this.page = 0;

        return rootView;
    }

}
