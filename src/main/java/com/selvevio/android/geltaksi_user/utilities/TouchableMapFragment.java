package com.selvevio.android.geltaksi_user.utilities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the layouts: wraps the map's view in a TouchableWrapper, so a drag on the
 * map reaches the host activity's onUpdateMapAfterUserInterection.
 */
public class TouchableMapFragment extends SupportMapFragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    TouchableWrapper wrapper = new TouchableWrapper(getActivity());
    wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
    return wrapper;
  }
}
