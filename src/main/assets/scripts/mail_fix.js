// Loaded in the head of a shown message's page. Once the message's frame has loaded, its links open
// in the page itself, so that the app's link handling (compose, dial, browser) gets them.
window.addEventListener('load', function () {
    var frame = document.getElementsByTagName('iframe')[0];
    var doc = frame ? frame.contentDocument : document;
    var links = doc ? doc.getElementsByTagName('a') : [];
    for (var i = 0; i < links.length; i++) {
        links[i].setAttribute('target', '_top');
    }
});
