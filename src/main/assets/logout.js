// Runs after jQuery: logs out through the page's own logout form or link.
(function ($) {
    var form = $('form[action*="logout"]').first();
    if (form.length) {
        form.submit();
        return;
    }
    var link = $('a[href*="logout"], a[href*="log_out"], a[href*="log-out"]').first();
    if (link.length) {
        window.location.href = link.prop('href');
    }
})(jQuery);
