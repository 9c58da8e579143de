/*
 * Declares an empty Fragment subclass that adds no members or behavior.
 */
package com.quaremex.v1306.v11;

import androidx.fragment.app.Fragment;

public class hwGisDashboardFragment extends Fragment
{
}
