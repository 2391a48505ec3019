// Loaded in the head of a shown message's page when quoted text is hidden. As mail_fix.js, links open in
// the page itself; and the message's last quote moves out of its frame into a #quotes block, hidden,
// with the #show_quote and #hide_quote links that the page's show() and hide() switch.
window.addEventListener('load', function () {
    var frame = document.getElementsByTagName('iframe')[0];
    var doc = frame ? frame.contentDocument : document;
    if (!doc) {
        return;
    }
    var links = doc.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].setAttribute('target', '_top');
    }
    var quotes = doc.getElementsByTagName('blockquote');
    if (quotes.length === 0) {
        return;
    }
    var quote = quotes[quotes.length - 1];
    var block = document.createElement('div');
    block.id = 'quotes';
    block.style.display = 'none';
    block.innerHTML = quote.outerHTML;
    quote.parentNode.removeChild(quote);
    var showLink = document.createElement('a');
    showLink.id = 'show_quote';
    showLink.textContent = show_quoted_txt;
    showLink.onclick = show;
    var hideLink = document.createElement('a');
    hideLink.id = 'hide_quote';
    hideLink.style.display = 'none';
    hideLink.textContent = hide_quoted_txt;
    hideLink.onclick = hide;
    document.body.appendChild(showLink);
    document.body.appendChild(hideLink);
    document.body.appendChild(block);
});
