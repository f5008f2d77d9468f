package com.telteno.mobile.sync.nag;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import junit.framework.Assert;

/**
 * Class used to implement nag gates that tell when the user should be nagged.
 */
public final class NagGate
{
    /** Stored nag gate configured from constructor using ({@link #parseNagGateDays}. Is used for {@link #shouldNag(TransferStats)} to be able to use
     * configurable nagging. */
    private final ArrayList nagGateDays;
    
    /** Constructs a nag gate by parsing configuration.
     * @param str Configuration string of the gate.
     * @see #parseNagGateDays
     */
    public NagGate(String str)
    {
        // An invalid string fails a JUnit assertion, which throws AssertionFailedError, so the
        // constructor never completes with a null list.
        nagGateDays = parseNagGateDays(str);
    }
    
    /** Parse a string of config, which has integer number followed by any number of integers seperated by commas. Like: "92,2,12". So the
     * integers indicate days before the subscription has expired to start nagging the user.
     * It will fail if it finds any illegal integers in the string (<= 0),
     * @param str String to parse.
     * @return ArrayList containing integer objects of all the requests found from the string.
     */
    private static ArrayList parseNagGateDays(String str)
    {
        // Regex to verify that the input config string is in correct form. If
        // it is empty then valid too.
        final boolean validEmptyStr;
        if(str.length() > 0)
        {
            // Accepts positive integers without leading zeros. The comma is optional in the regex,
            // so "92,2,12" passes, and "9212" passes as the single value 9212.
            final Pattern nagGateStrRegex = Pattern.compile("^([1-9]\\d*)(,?[1-9]\\d*)*$");
            validEmptyStr = nagGateStrRegex.matcher(str).matches();
        }
        else
        {
            // Empty config yields an empty list, so shouldNag only ever reports true for an
            // already expired subscription.
            validEmptyStr = true;
        }
        
        Logger.logDebug("Nag", "Nag date pass check result for str: \"" + str + "\" is " + validEmptyStr);
        
        final ArrayList nagGateList;
        if(validEmptyStr)
        {
            nagGateList = new ArrayList();
            StringTokenizer tokString = new StringTokenizer(str, ",");
            while(tokString.hasMoreTokens())
            {
                String gateDays = tokString.nextToken();
                if(gateDays != null)
                {
                    // Integer.valueOf throws NumberFormatException for values beyond the int range
                    // even though the regex accepted them.
                    nagGateList.add(Integer.valueOf(gateDays));
                }
            }
        }
        else
        {
            Assert.fail("Invalid nag gate day config: " + str + " has to be in format \"%d,%d,%d\" or empty if no nagging wanted.");
            nagGateList = null;
        }
        
        return nagGateList;
    }
    
    /** Checks if config and status info of transfer stats indicate that we should still nag the user, if expiration date is unknown that we can't so not nag. Goes through the days nagGateDays and checks if the last nag was before the gate day and the gate day is before the current date.
     * @param stats The stats to check nagging from with expiry information and other attributions.
     * @return True if nag should be done.
     */
    public final boolean shouldNag(TransferStats stats)
    {
        final boolean shouldNag;
        
        // The modified date serves as the expiry date and the attempts count as the current time
        // in ms.
        final Date expiryDate = stats.getModifiedDate();
        if(expiryDate != null)
        {
            // Named doomsDay yet used as "now": expiry before it means the subscription has
            // already expired.
            final Date doomsDay = new Date(stats.getAttempts());
            
            // Check if this day has already passed
            if(expiryDate.before(doomsDay))
            {
                Logger.logDebug("Nag", "Subscription has expired at: " + expiryDate.toString());
                shouldNag = true;
            }
            else
            {
                // We get time of last nag to know when it was done.
                Date nagLastTime = ClientPreferences.getNagLastTime();
                
                boolean nagNotice = false;

                // Any single gate is enough; the order of the configured days does not change the
                // result.
                for(Iterator iter = nagGateDays.iterator(); iter.hasNext(); )
                {
                    final Integer nagDays = (Integer) iter.next();
                    
                    // Calculate the day preceding expiry date
                    final long currTime = expiryDate.getTime();
                    // Example: 12 days gives 12 * 86400000 = 1036800000 ms before expiry. The long
                    // literal keeps the product from overflowing int.
                    final long diff = 86400000L * nagDays.intValue();
                    final Date nagGateDay = new Date(currTime - diff);
                    
                    // Not nagged since the gate day and the gate day has been reached
                    if(nagLastTime.before(nagGateDay) && doomsDay.after(nagGateDay))
                    {
                        Logger.logDebug("Nag", "Nag gate date " + nagDays + " triggered, subscription expires at: " + expiryDate.toString() + " last nagged at: " + nagLastTime.toString());
                        nagNotice = true;
                        break;
                    }
                }
                
                shouldNag = nagNotice;
                if(!nagNotice)
                {
                    Logger.logDebug("Nag", "Nag gate dates checked, no need to nag, subscription expires at: " + expiryDate.toString());
                }
            }
        }
        else
        {
            Logger.logDebug("Nag", "Subscription expiration date not currently known.");
            shouldNag = false;
        }
        
        return shouldNag;
    }
}
