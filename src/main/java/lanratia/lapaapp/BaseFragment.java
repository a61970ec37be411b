/*
 * Adds no members to Fragment; subclasses get its behaviour unchanged.
 */
package lanratia.lapaapp;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
