/* Import schedule pages. The import schedule page reloads while imports run. On a schedule page each
   row gets the template's frequency and daily controls, set from scheduleEncoded, and its item's
   weekly and monthly settings; the controls shown follow the frequency, and they are enabled with
   the row's checkbox. */
$(function () {
    if (typeof activeImports !== 'undefined' && activeImports.length > 0) {
        setTimeout(function () { window.location.reload(); }, 5000);
    }
    var encoded = $('#scheduleEncoded').val();
    if (!encoded) {
        return;
    }
    var schedules = JSON.parse(atob(encoded));
    var template = $('#schedule-item-template').find('.settings-frequency, .settings-daily').map(function () { return this.outerHTML; }).get().join('');
    $('tr.schedule-row').each(function () {
        var iid = $(this).attr('data-item'), schedule = schedules[iid] || {};
        var cell = $(this).find('td.schedule-settings').append(template.replace(/ITemplate/g, iid));
        cell.append($('.settings-weekly, .settings-monthly').filter(function () { return $(this).attr('data-item') === iid; }));
        var named = function (name) { return cell.find('[name="' + name + '_' + iid + '"]'); };
        named('frequency').val(schedule.frequency || 'Manually');
        named('startTime_daily_hour').val(schedule.hour);
        named('startTime_daily_minute').val(schedule.minute);
        named('startTime_daily_AMPM').val(schedule.ampm);
        if (schedule.everyHour) {
            named('every_hour').val(schedule.everyHour);
            named('daily_mode').filter('[value="hours"]').prop('checked', true);
        }
        var show = function () {
            var frequency = named('frequency').val();
            cell.find('.settings-daily').toggle(frequency === 'Daily');
            cell.find('.settings-weekly').toggle(frequency === 'Weekly');
            cell.find('.settings-monthly').toggle(frequency === 'Monthly');
        };
        var box = $(this).find('.schedule-enabled-box');
        var enable = function () { cell.find('select, input').prop('disabled', !box.prop('checked')); };
        named('frequency').change(show);
        box.change(enable);
        show();
        enable();
    });
});
