/*
 * Only FREQ, INTERVAL, BYDAY, COUNT and UNTIL are read, and each BYDAY entry is looked up by its
 * last two letters. The day names must therefore start at Sunday.
 */
package unnamed;

/**
 * Stand-in for the rrule.js library that a shown invitation's page includes (no Maven artifact serves
 * it): a small RRule whose fromString(rule).toText() tells a recurrence rule in words ("every 2 weeks
 * on Monday, Wednesday until 20250101"), with the day names it is given. scriptStart defines RRule,
 * scriptEnd gives it the day names.
 */
public class RecurrenceScript {
    public final String scriptStart = "var RRule = {dayNames: [], fromString: function (rule) {\n"
            + "  var p = {};\n"
            + "  rule.replace(/^RRULE:/i, '').split(';').forEach(function (kv) { var a = kv.split('='); p[a[0].toUpperCase()] = a[1]; });\n"
            + "  return {toText: function () {\n"
            + "    var units = {DAILY: 'day', WEEKLY: 'week', MONTHLY: 'month', YEARLY: 'year'};\n"
            + "    var n = parseInt(p.INTERVAL || '1', 10), unit = units[p.FREQ] || String(p.FREQ).toLowerCase();\n"
            + "    var text = 'every ' + (n > 1 ? n + ' ' + unit + 's' : unit);\n"
            + "    if (p.BYDAY) { text += ' on ' + p.BYDAY.split(',').map(function (d) {\n"
            + "      return RRule.dayNames[['SU', 'MO', 'TU', 'WE', 'TH', 'FR', 'SA'].indexOf(d.slice(-2))]; }).join(', '); }\n"
            + "    if (p.COUNT) { text += ' for ' + p.COUNT + ' times'; }\n"
            + "    if (p.UNTIL) { text += ' until ' + p.UNTIL.slice(0, 8); }\n"
            + "    return text; }}; }};\n";
    public final String scriptEnd;

    public RecurrenceScript(WeekdayNames days) {
        StringBuilder names = new StringBuilder();
        for (String name : days.names) {
            names.append(names.length() > 0 ? ", '" : "'").append(name.replace("'", "\\'")).append("'");
        }
        scriptEnd = "RRule.dayNames = [" + names + "];\n";
    }
}
