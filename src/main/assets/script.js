// Runs on facebook.com pages after jQuery: hides the banners that ask to install an app.
(function ($) {
    $('a[href*="play.google.com"], a[href*="market://"]').closest('div').hide();
    $('.smartbanner, #mobile_login_bar').hide();
})(jQuery);
