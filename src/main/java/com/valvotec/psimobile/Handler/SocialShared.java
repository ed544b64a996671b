/*
 * Builds and launches a share chooser for a URL. The chooser's main target is an email intent, and
 * installed text/plain share activities whose package names contain certain substrings are wrapped
 * as LabeledIntents with their own label and icon. These are passed as initial intents, so they
 * appear alongside the email handlers.
 */
package com.valvotec.psimobile.Handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class SocialShared {
    /**
     * Opens a chooser built on the email intent, which carries url as EXTRA_TEXT. Text-share apps
     * whose package names match are added as extra entries that carry url as EXTRA_TEXT too.
     */
    public static  void sharedURL(Context context,String url){
        Intent email = new Intent();
        email.setAction( Intent.ACTION_SEND );
        email.setType( "message/rfc822" );
        email.putExtra(Intent.EXTRA_TEXT, url);

        PackageManager packageManager = context.getPackageManager();
        Intent sendIntent = new Intent( Intent.ACTION_SEND );
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser( email, "" );
        // Asks the PackageManager for every activity that can handle a plain-text ACTION_SEND;
        // this list is only used to find targets, not sent itself.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities( sendIntent, 0 );
        List<LabeledIntent> intentList = new ArrayList<>();
        for ( int i = 0; i < resInfo.size(); i++ )
        {
            // Repackage each matching share target in a LabeledIntent
            ResolveInfo ri = resInfo.get( i );
            String packageName = ri.activityInfo.packageName;
            // The matches use substrings, so any package whose name contains, for example, "line"
            // or "mms" anywhere is included.
            if( packageName.contains( "android.email" ) ) {
                email.setPackage(packageName);

            } else if (packageName.contains( "twitter" ) ||
                    packageName.contains( "facebook" ) ||
                    packageName.contains( "mms" ) ||
                    packageName.contains( "android.gm" ) ||
                    packageName.contains( "line" ) ||
                    packageName.contains( "tencent" )) {
                Intent intent = new Intent();
                // Setting an explicit component sends the intent straight to that activity instead
                // of resolving it again.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }
        // The array is sized to the list, so when no package matches, an empty array is passed and
        // the chooser shows only the email handlers.
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, extraIntents );
        context.startActivity(openInChooser);
    }
}
