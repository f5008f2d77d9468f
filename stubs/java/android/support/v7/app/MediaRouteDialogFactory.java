// Stand-in for mediarouter-v7's MediaRouteDialogFactory (not served here): the base the app's cast dialog factory extends.
package android.support.v7.app;

/**
 * Unlike the library class, this has no getDefault and makes no dialog fragments.
 */
public class MediaRouteDialogFactory {
}
