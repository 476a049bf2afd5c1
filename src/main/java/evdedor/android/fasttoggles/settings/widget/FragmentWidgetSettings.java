/*
 * Backs the widget settings form: it inflates the layout, fills each control from the shared
 * settings store using built-in defaults, and writes each user edit straight back to that store.
 * The fragment is its own listener for clicks, spinner selections, menu items, colour picks and
 * service picks, and routes each by view or item id. A handler that stores a change sets
 * settingsChanged, which the hosting activity reads through isChanged when finishing. The two
 * dialog listeners in this package set it too, and LoadDefaultsListener calls refreshViews to
 * redraw after a reset. The handlers catch and log exceptions rather than throwing them.
 */
package evdedor.android.fasttoggles.settings.widget;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.ButtonStyle;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.settings.WidgetSettingsColors;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.ui.colorpicker.ColorPickerDialog;
import evdedor.android.fasttoggles.ui.colorpicker.ColorPickerListener;
import evdedor.android.fasttoggles.ui.serviceselect.OnServiceSelectedListener;
import evdedor.android.fasttoggles.ui.serviceselect.ServiceSelectDialog;
import evdedor.android.fasttoggles.utils.ThemeType;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.util.logging.Level;

public class FragmentWidgetSettings
  extends Fragment
  implements MenuItem.OnMenuItemClickListener,
  View.OnClickListener,
  AdapterView.OnItemSelectedListener,
  OnServiceSelectedListener,
  ColorPickerListener
{

  /**
   * Root of the inflated layout, set in onCreateView before refreshViews runs; refreshViews skips
   * all work while it is null.
   */
  private View view;
  /**
   * The three swatch buttons are kept as fields so onServiceSelected can repaint them;
   * refreshViews assigns them.
   */
  private Button colorBgButton;
  private Button colorOnButton;
  private Button colorOffButton;
  /**
   * Replaced by a new dialog on each swatch click.
   */
  private ColorPickerDialog colorPicker;
  /**
   * Package-visible so ApplyAllListener and LoadDefaultsListener can set it; onCreate resets it to
   * false and no handler here clears it.
   */
  boolean settingsChanged;

  /**
   * Reads each setting with its fallback, pushes it into the matching control and attaches this
   * fragment as listener. It runs from onCreateView and again after defaults are loaded, so it
   * must cope with being called more than once on the same view.
   */
  final void refreshViews(){
    try{
      Integer pos_h;
      Integer pos_v;
      Boolean buttons_fx;
      Integer size;
      Boolean add_button;
      Boolean show_empty_space;
      Boolean vibrate_on_click;
      WidgetShape buttonType;
      if(view!=null){
        // Colour fallbacks come from app resources, so a colour that was never stored shows the
        // normal resource colour; onClick and onColorSelected use the same fallbacks.
        Integer color_bg=ServiceRegistry.getSettings().get("color_bg",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background));
        Integer color_on=ServiceRegistry.getSettings().get("color_on",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on));
        Integer color_off=ServiceRegistry.getSettings().get("color_off",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off));
        ServiceRegistry.getSettings();
        // The stored int is mapped to a WidgetShape, whose getType() later picks the spinner row.
        buttonType= ButtonStyle.getWidgetShape(ServiceRegistry.getSettings().get("button_type",ButtonStyle.DEFAULT_BUTTON_TYPE));
        // Alignment falls back to 1 and size to 2; these values are used directly as 0-based
        // spinner rows, and onItemSelected compares against the same fallbacks.
        pos_h= ServiceRegistry.getSettings().get("horizontal_alig",1);
        pos_v= ServiceRegistry.getSettings().get("vertical_alig",1);
        size= ServiceRegistry.getSettings().get("buttons_size",2);
        add_button= ServiceRegistry.getSettings().get("show_add_button",true);
        show_empty_space= ServiceRegistry.getSettings().get("show_empty_space",true);
        vibrate_on_click= ServiceRegistry.getSettings().get("vibrate_on_click",true);
        buttons_fx= ServiceRegistry.getSettings().get("buttons_fx",false);
        //Select button shapes background color
        colorBgButton= (Button)view.findViewById(R.id.id_activity_widget_settings_param_button_color_bg);
        colorBgButton.setOnClickListener(this);
        // setBackground exists only from Jelly Bean (API 16); older releases use
        // setBackgroundDrawable instead. The same split repeats for each background set in this
        // class.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
          colorBgButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,color_bg, WidgetShape.RECTANGLE,0,false,false));
        }else{
          colorBgButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,color_bg, WidgetShape.RECTANGLE,0,false,false));
        }
        //Select button on color
        colorOnButton= (Button)view.findViewById(R.id.id_activity_widget_settings_param_button_color_on);
        colorOnButton.setOnClickListener(this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
          colorOnButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color_on, WidgetShape.RECTANGLE,0,false,false));
        }else{
          colorOnButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color_on, WidgetShape.RECTANGLE,0,false,false));
        }
        //Select button off color
        colorOffButton= (Button)view.findViewById(R.id.id_activity_widget_settings_param_button_color_off);
        colorOffButton.setOnClickListener(this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
          colorOffButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,color_off, WidgetShape.RECTANGLE,0,false,false));
        }else{
          colorOffButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,color_off, WidgetShape.RECTANGLE,0,false,false));
        }
        //Select colors from list
        ImageButton abtn= (ImageButton)view.findViewById(R.id.id_activity_widget_settings_param_button_colors);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
          abtn.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,getResources().getColor(R.color.bg_button_normal), WidgetShape.RECTANGLE,0,false,false));
        }else{
          abtn.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR,getResources().getColor(R.color.bg_button_normal), WidgetShape.RECTANGLE,0,false,false));
        }
        abtn.setOnClickListener(this);
        //Buttons size
        Spinner spBtnSize= (Spinner)view.findViewById(R.id.id_activity_widget_settings_param_buttons_size);
        // size is a 0-based row index, the same value onItemSelected stores for buttons_size.
        spBtnSize.setSelection(size);
        // Android reports the initial selection to the listener after layout; since onItemSelected
        // writes only when the row differs from the stored value, that event does not set the
        // change flag.
        spBtnSize.setOnItemSelectedListener(this);
        //Button Type
        Spinner spBt= (Spinner)view.findViewById(R.id.id_activity_widget_settings_param_button_type);
        // Shape types count from 1 while rows count from 0, so a stored type t selects row t-1;
        // onItemSelected adds the 1 back.
        spBt.setSelection(buttonType.getType()-1);
        spBt.setOnItemSelectedListener(this);
        //Position Horizontal
        Spinner spp1= (Spinner)view.findViewById(R.id.id_activity_widget_settings_param_pos_horizontal);
        // Row equals the stored value, e.g. a stored horizontal_alig of 1 selects the second row.
        spp1.setSelection(pos_h);
        spp1.setOnItemSelectedListener(this);
        //Position Vertical
        Spinner spp2= (Spinner)view.findViewById(R.id.id_activity_widget_settings_param_pos_vertical);
        spp2.setSelection(pos_v);
        spp2.setOnItemSelectedListener(this);
        //Buttons FX
        ((CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_buttons_fx)).setChecked(buttons_fx);
        //Show Add Button Checkbox
        ((CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_show_add_button)).setChecked(add_button);
        //ShowEmptySpace Checkbox
        ((CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_show_empty_space)).setChecked(show_empty_space);
        //Vibrate on Click Checkbox
        ((CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_vibrate)).setChecked(vibrate_on_click);
        //OnClickListeners
        ((LinearLayout)view.findViewById(R.id.id_activity_widget_settings_block_vibrate)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.id_activity_widget_settings_block_show_empty_space)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.id_activity_widget_settings_block_add_buttons)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.id_activity_widget_settings_block_buttons_fx)).setOnClickListener(this);
      }
    }catch(Exception e){
      // A failure here leaves later controls unfilled, but the screen still opens.
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  /**
   * Receives the id of the swatch the picker was opened for (see showForView in onClick). For the
   * matching key it stores and repaints only when the colour differs, then saves all three colours
   * together.
   */
  @Override
  public final void onColorSelected(int color, int targetId){

    try{
      // targetId is a view id in this layout, so the swatch is found by it directly; an id
      // matching no case leaves btn unused.
      Button btn= (Button)view.findViewById(targetId);
      int color_bg=ServiceRegistry.getSettings().get("color_bg",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background));
      int color_on=ServiceRegistry.getSettings().get("color_on",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on));
      int color_off=ServiceRegistry.getSettings().get("color_off",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off));
      switch(targetId){

        case R.id.id_activity_widget_settings_param_button_color_bg:
          // Picking the colour already stored changes nothing and leaves settingsChanged as it
          // was.
          if(color_bg!=color){
            ServiceRegistry.getSettings().setInt("color_bg",color);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
              btn.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }else{
              btn.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }
            settingsChanged= true;
            // The local copy is updated so that saveColors below gets the new value next to the
            // two unchanged ones read above.
            color_bg= color;
          }
          break;

        case R.id.id_activity_widget_settings_param_button_color_on:
          if(color_on!=color){
            ServiceRegistry.getSettings().setInt("color_on",color);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
              btn.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }else{
              btn.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }
            settingsChanged= true;
            color_on= color;
          }
          break;

        case R.id.id_activity_widget_settings_param_button_color_off:
          if(color_off!=color){
            ServiceRegistry.getSettings().setInt("color_off",color);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
              btn.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }else{
              btn.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, color, WidgetShape.RECTANGLE,0,false,false));
            }
            settingsChanged= true;
            color_off= color;
          }
          break;
      }
      // Runs after each pick, even one that changed nothing, passing bg, on and off in that order.
      ServiceRegistry.getSettings().saveColors(color_bg, color_on, color_off);
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  /**
   * Applies a colour set chosen in ServiceSelectDialog: all three colours are stored and their
   * swatches repainted, without comparing to the old values and without calling saveColors. A null
   * wcc leaves everything, including the flag, untouched, and service_id is not used.
   */
  @Override
  public final void onServiceSelected(int service_id,WidgetSettingsColors wcc){
    try{
      if(wcc!=null){
        // The same keys are written in both branches; only the background call differs by API
        // level.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
          ServiceRegistry.getSettings().setInt("color_on",wcc.color_on);
          colorOnButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_on, WidgetShape.RECTANGLE,0,false,false));
          ServiceRegistry.getSettings().setInt("color_off",wcc.color_off);
          colorOffButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_off, WidgetShape.RECTANGLE,0,false,false));
          ServiceRegistry.getSettings().setInt("color_bg",wcc.color_bg);
          colorBgButton.setBackground(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_bg, WidgetShape.RECTANGLE,0,false,false));
        }else{
          ServiceRegistry.getSettings().setInt("color_on",wcc.color_on);
          colorOnButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_on, WidgetShape.RECTANGLE,0,false,false));
          ServiceRegistry.getSettings().setInt("color_off",wcc.color_off);
          colorOffButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_off, WidgetShape.RECTANGLE,0,false,false));
          ServiceRegistry.getSettings().setInt("color_bg",wcc.color_bg);
          colorBgButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, wcc.color_bg, WidgetShape.RECTANGLE,0,false,false));
        }
        settingsChanged= true;
      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  /**
   * Read by ActivityWidgetSettings.finish to choose between RESULT_FIRST_USER and RESULT_CANCELED.
   */
  public final boolean isChanged(){
    return settingsChanged;
  }

  /**
   * Routes by the clicked view's id: the four rows toggle their checkbox and store it, the colours
   * button opens ServiceSelectDialog, and each swatch opens a colour picker.
   */
  @Override
  public void onClick(View v){
    try{
      int id= v.getId();
      CheckBox cb;
      switch(id){

        // Clicks land on the surrounding row, so the box is flipped here and its new state is what
        // gets stored; a checked vibrate box becomes unchecked and vibrate_on_click is set to
        // false.
        case R.id.id_activity_widget_settings_block_vibrate:
          cb= (CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_vibrate);
          cb.setChecked(!cb.isChecked());
          ServiceRegistry.getSettings().setBoolean("vibrate_on_click",cb.isChecked());
          // A toggle always changes the stored value, so the flag is set without comparing.
          settingsChanged= true;
          break;

        case R.id.id_activity_widget_settings_block_show_empty_space:
          cb= (CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_show_empty_space);
          cb.setChecked(!cb.isChecked());
          ServiceRegistry.getSettings().setBoolean("show_empty_space",cb.isChecked());
          settingsChanged= true;
          break;

        case R.id.id_activity_widget_settings_block_add_buttons:
          cb= (CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_show_add_button);
          cb.setChecked(!cb.isChecked());
          ServiceRegistry.getSettings().setBoolean("show_add_button",cb.isChecked());
          settingsChanged= true;
          break;

        case R.id.id_activity_widget_settings_block_buttons_fx:
          cb= (CheckBox)view.findViewById(R.id.id_activity_widget_settings_param_buttons_fx);
          cb.setChecked(!cb.isChecked());
          ServiceRegistry.getSettings().setBoolean("buttons_fx",cb.isChecked());
          settingsChanged= true;
          break;

        // Passes the current widget id and this fragment, which gets the choice back in
        // onServiceSelected.
        case R.id.id_activity_widget_settings_param_button_colors:
          (new ServiceSelectDialog(getActivity(),ServiceRegistry.getSettings().getWidgetId(),this)).show();
          break;

        // Opens the picker at the stored colour. The target id routes the picked colour back to
        // this button in onColorSelected.
        case R.id.id_activity_widget_settings_param_button_color_bg:
          // Uses the same resource fallback as refreshViews, so the picker starts at the colour
          // the swatch already shows.
          Integer color=ServiceRegistry.getSettings().get("color_bg",
              ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background));
          colorPicker= new ColorPickerDialog(getActivity(),color);
          colorPicker.setOnColorSelectedListener(this);
          // With the alpha slider on, picked colours may carry transparency; the dialog can be
          // cancelled with back but not by touching outside it.
          colorPicker.setAlphaSliderVisible(true);
          colorPicker.setCancelable(true);
          colorPicker.setCanceledOnTouchOutside(false);
          colorPicker.showForView(R.id.id_activity_widget_settings_param_button_color_bg);
          break;

        case R.id.id_activity_widget_settings_param_button_color_on:
          // color is the Integer declared in the bg case; switch cases share one scope, so it is
          // reused here.
          color= ServiceRegistry.getSettings().get("color_on",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on));
          colorPicker= new ColorPickerDialog(getActivity(),color);
          colorPicker.setOnColorSelectedListener(this);
          colorPicker.setAlphaSliderVisible(true);
          colorPicker.setCancelable(true);
          colorPicker.setCanceledOnTouchOutside(false);
          colorPicker.showForView(R.id.id_activity_widget_settings_param_button_color_on);
          break;

        case R.id.id_activity_widget_settings_param_button_color_off:
          color=ServiceRegistry.getSettings().get("color_off",ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off));
          colorPicker= new ColorPickerDialog(getActivity(),color);
          colorPicker.setOnColorSelectedListener(this);
          colorPicker.setAlphaSliderVisible(true);
          colorPicker.setCancelable(true);
          colorPicker.setCanceledOnTouchOutside(false);
          colorPicker.showForView(R.id.id_activity_widget_settings_param_button_color_off);
          break;
      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  /**
   * Asks for menu callbacks, so onCreateOptionsMenu runs, and resets the change flag for each new
   * fragment instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState){
    setHasOptionsMenu(true);
    settingsChanged= false;
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
    try{
      inflater.inflate(R.menu.menu_activity_widget_settings,menu);
      // Both items report to onMenuItemClick on this fragment rather than to the activity's
      // onOptionsItemSelected.
      MenuItem m=menu.findItem(R.id.id_activity_widget_settings_menu_load_default);
      m.setOnMenuItemClickListener(this);

      m=menu.findItem(R.id.id_activity_widget_settings_menu_set_to_all);
      m.setOnMenuItemClickListener(this);
      // Apply-to-all is shown only when more than one widget exists; with 0 or 1 it is hidden.
      m.setVisible((ServiceRegistry.getSettings().getWidgetCount()>1));

      Widget w= ServiceRegistry.getSettings().getWidget(ServiceRegistry.getSettings().getWidgetId());
      // The subtitle appears only for a widget that was found and has a non-empty name; the name
      // is HTML-escaped before it is wrapped in font markup, so a character such as < in it shows
      // as text.
      if(w!=null && !"".equals(w.name)){
        getActivity().getActionBar().setSubtitle(Html.fromHtml("<font color=\"yellow\"><small>"+TextUtils.htmlEncode(String.valueOf(w.name))+"</small></font>"));
      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }finally{
      // The finally block lets the superclass run even when inflation or a lookup fails.
      super.onCreateOptionsMenu(menu,inflater);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    // view must be set before refreshViews runs, since that method does nothing while it is null;
    // attachToRoot is false because the fragment manager adds the returned view itself.
    this.view= inflater.inflate(R.layout.layout_fragment_widget_settings,container,false);
    refreshViews();
    return view;
  }

  /**
   * Stores the selected row for the spinner whose id matched, but only when it differs from the
   * stored value, so repeated or initial selections leave settingsChanged alone.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent,View itemView,int position,long rowId){
    try{
      int selId= parent.getId();
      switch(selId){

        case R.id.id_activity_widget_settings_param_button_type:
          // Row r is compared as shape type r+1; row 0 stores RECTANGLE's type and any other row
          // stores CIRCLE's.
          if(ServiceRegistry.getSettings().get("button_type",ButtonStyle.DEFAULT_BUTTON_TYPE)!=position+1){
            ServiceRegistry.getSettings().setInt("button_type",(position+1 == 1 ? WidgetShape.RECTANGLE.getType() : WidgetShape.CIRCLE.getType()));
            settingsChanged= true;
          }
          break;

        case R.id.id_activity_widget_settings_param_pos_horizontal:
          // The raw 0-based row is stored, the same index refreshViews passes to setSelection; the
          // fallback of 1 must match refreshViews, or a value that was never stored would look
          // changed.
          if(ServiceRegistry.getSettings().get("horizontal_alig",1)!=position){
            ServiceRegistry.getSettings().setInt("horizontal_alig",position);
            settingsChanged= true;
          }
          break;

        case R.id.id_activity_widget_settings_param_pos_vertical:
          if(ServiceRegistry.getSettings().get("vertical_alig",1)!=position){
            ServiceRegistry.getSettings().setInt("vertical_alig",position);
            settingsChanged= true;
          }
          break;

        case R.id.id_activity_widget_settings_param_buttons_size:
          // The fallback of 2 mirrors refreshViews for the same reason.
          if(ServiceRegistry.getSettings().get("buttons_size",2)!=position){
            ServiceRegistry.getSettings().setInt("buttons_size",position);
            settingsChanged= true;
          }
          break;

      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  /**
   * An empty selection keeps the stored value.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent){}

  /**
   * Both items only open a yes/no confirmation; the work runs in the listener on yes, while no
   * just dismisses.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item){
    try{
      int id= item.getItemId();
      switch(id){

        case R.id.id_activity_widget_settings_menu_load_default:
          AlertDialog.Builder ad= new AlertDialog.Builder(getActivity());
          // On yes, LoadDefaultsListener resets the settings and calls back into refreshViews.
          ad.setIcon(android.R.drawable.ic_dialog_alert).
              setMessage(R.string.label_activity_widget_q_set_default_colors).
              setPositiveButton(R.string.label_dialog_yes,new LoadDefaultsListener(this)).
              setNegativeButton(R.string.label_dialog_no,null).
              show();
          break;

        case R.id.id_activity_widget_settings_menu_set_to_all:
          ad= new AlertDialog.Builder(getActivity());
          ad.setIcon(android.R.drawable.ic_dialog_alert).
              setMessage(R.string.label_activity_widget_q_apply_colors_to_all_widget).
              setPositiveButton(R.string.label_dialog_yes,new ApplyAllListener(this)).
              setNegativeButton(R.string.label_dialog_no,null).
              show();
          break;
      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
    // Always returns true, which marks the click as consumed so it is not passed on, even for an
    // unmatched id or after a logged failure.
    return true;
  }

}
