package com.sb.inviter.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

/**
 * The beta expiration date is the stored date, but never earlier than the first install time plus
 * the minimum number of days.
 */
public class BetaExpirationHelper {
    Context _context;

    public BetaExpirationHelper(Context context){
        _context = context;
    }

    public Boolean isExpired(){
        Calendar cal = Calendar.getInstance();
        // The app counts as expired only once now is strictly after the computed date.
        return cal.getTime().after(getBetaExpiredDate());
    }

    public Date getBetaExpiredDate(){
        // Starting from the largest Date means that if the package lookup fails, the app is never
        // treated as expired.
        Date result = new Date(Long.MAX_VALUE);
        try {
            PackageManager pm = _context.getPackageManager();
            SettingsHelper sh = new SettingsHelper(_context);     // for shared variables
            ApplicationInfo app = pm.getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);            // for manifest variables
            PackageInfo info = pm.getPackageInfo(_context.getPackageName(), 0);
            // The manifest value is passed to the settings getter as its default minimum.
            int minimumDays = sh.GetBetaExpirationMinDays(app.metaData.getInt("com.sb.inviter.BETA_EXPIRATION_MINIMUM_DAYS"));
            result = sh.GetBetaExpirationDate();
            // Сравниваем минимально допустимую дату по отношению к дате установки
            Date firstInstallDate = new Date(info.firstInstallTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstInstallDate);
            cal.add(Calendar.DAY_OF_MONTH, minimumDays);
            // если дата окончания работы из настроек меньше, чем дата установки + минимальное кол-во дней,
            // то дата окончания = дата установки + минимальное кол-во дней
            if(!result.after(cal.getTime())){
                result = cal.getTime();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
