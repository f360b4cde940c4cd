/*
 * Declares an empty fragment that only inherits BaseFragment's behavior.
 */
package com.bridevo.base.fragment;

public class HomeTuiJianFragment extends BaseFragment {
}
