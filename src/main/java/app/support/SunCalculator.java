/*
 * Computes sunrise and sunset, in the same millisecond scale as the given time, for a latitude and
 * longitude, and whether that time falls between them. calculate overwrites every field on each
 * call, so one instance can be reused for successive queries.
 */
package app.support;

public final class SunCalculator {

    public static SunCalculator cached;

    public long sunrise;
    public long sunset;
    public int state;

    public SunCalculator(int state, long sunrise, long sunset) {
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.state = state;
    }

    /**
     * Leaves all fields at zero until calculate is called.
     */
    public SunCalculator() {
    }

    public final void calculate(long time, double latitude, double longitude) {
        // Days since 2000-01-01 12:00 UTC
        float days = (time - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * days + 6.24006F;
        double anomaly = meanAnomaly;
        double center = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + center;
        double solarLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + center2 + 1.796593063 + Math.PI;
        double arcLongitude = -longitude / 360.0;
        double cycle = Math.round(days - 0.0009F - arcLongitude) + 0.0009F + arcLongitude;
        double transit = Math.sin(anomaly) * 0.0053 + cycle;
        double solarTransit = Math.sin(2.0 * solarLongitude) * -0.0069 + transit;
        double sinSolarLongitude = Math.sin(solarLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinSolarLongitude);
        double latitudeRad = 0.01745329238474369 * latitude;
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLatitude = Math.sin(latitudeRad);
        double numerator = sinAltitude - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRad);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);

        // A cosine outside the range -1 to 1 has no real arc cosine, so there is no sunrise or
        // sunset; both times become -1 and only state tells the cases apart: 1 when the value is
        // at least 1, 0 when it is at most -1.
        if (cosHourAngle >= 1) {
            sunrise = -1;
            sunset = -1;
            state = 1;
        } else if (cosHourAngle <= -1) {
            sunrise = -1;
            sunset = -1;
            state = 0;
        } else {
            // Hour angle as a fraction of a day
            double hourAngle = (float) (Math.acos(cosHourAngle) / (Math.PI * 2));
            // Day fractions are scaled back to milliseconds on either side of the transit.
            // Example: an hourAngle of 0.25 puts sunrise 21,600,000 ms (6 hours) before the
            // transit and sunset the same amount after it.
            sunrise = Math.round((solarTransit - hourAngle) * 8.64E07) + 946728000000L;
            sunset = Math.round((solarTransit + hourAngle) * 8.64E07) + 946728000000L;
            // state is 0 (day) only when time lies after sunrise and before sunset.
            // Otherwise it is 1.
            if (sunrise < time && sunset > time) state = 0;
            else state = 1;
        }
    }
}
