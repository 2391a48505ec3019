/*
 * Renders an email message inside a WebView and keeps a two-way bridge between the page's
 * JavaScript and Java. setText wraps the message in a full document, escapes it into an iframe
 * srcdoc and surrounds it with viewport, theme and script blocks; unwrapIframeSrcdoc reverses that
 * wrapping. Once the page loads, the injected page script measures the iframe, zooms wide content
 * to fit, and reports widths, height, content and load state through JsInterface into
 * MessageWebViewClient fields. The client then runs queued scripts, notifies a
 * MessageWebViewListener, and sends clicked links to compose, dialer, browser or group screens.
 * setupWebView must run first, because it creates the client and registers the bridge.
 */
package com.belroria.blue.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.WebViewActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.Account;
import unnamed.AppHelper;
import unnamed.ContactEntry;
import unnamed.ContactStore;
import unnamed.GroupListScreen;
import unnamed.GroupScreen;
import unnamed.HeadScripts;
import unnamed.IcsParsing;
import unnamed.IcsTemplate;
import unnamed.LayoutMetrics;
import unnamed.Localizer;
import unnamed.RecurrenceScript;
import org.apache.commons.lang.StringUtils;
import unnamed.ThemeCss;
import unnamed.ThemeSettings;
import unnamed.WebScripts;
import unnamed.WeekdayNames;

/**
 * The view records whether the user has both touched it and pressed a key, so a compose screen can
 * mark edits, and it ignores every load request once destroyed.
 */
public class MessageWebView extends RigidWebView {
   /**
    * Created by setupWebView and null until then, so setClientListener and the pending-padding
    * bookkeeping do nothing before that call.
    */
   public MessageWebViewClient client;
   /**
    * Holds the last HTML known for the page. setText and setTextPrint set it to the built
    * document, and it is later replaced by the live outerHTML that the page script pushes through
    * JsInterface.setContent.
    */
   public String content;
   /**
    * Unscaled padding as requested through setTopPadding. onConfigurationChanged divides it by
    * scaleRatio when the orientation differs from the one first measured.
    */
   public int topPadding;

   /**
    * Ratio of the current screen width to the width at the previous configuration, both in dp. A
    * value of 1.0 means no rescale, and applyTopPadding divides requested padding by it.
    */
   public float scaleRatio = 1.0f;
   /**
    * Screen width in dp at the last setText, setTextPrint or configuration change. It is the
    * denominator when scaleRatio is recomputed.
    */
   public int viewportWidthDp;
   /**
    * In compose mode the viewport meta, head scripts and fix scripts are left out, wide viewport
    * and text zoom are not set, and the client's showOriginal flag is true.
    */
   public boolean isCompose;
   public boolean ignoreDarkTheme;
   public boolean isQuotedText;
   /**
    * Invoked at most once by JsInterface.onLoad, and only when the page reports an ics_container
    * element.
    */
   public IcsParsing.Parser icsParser;
   /**
    * Together with Blue.isHideQuotedText, this makes setText load mail_fix_quoted.js instead of
    * mail_fix.js.
    */
   public boolean showQuotedCollapse;

   /**
    * Set on the first ACTION_DOWN and never cleared here. dispatchKeyEvent needs it together with
    * hasKeyPressed.
    */
   public boolean hasTouched = false;
   public boolean hasKeyPressed = false;
   /**
    * Set by destroy(). Each load override checks it and returns without loading.
    */
   public boolean destroyed = false;

   /**
    * Its scriptStart and scriptEnd strings are concatenated into PAGE_SCRIPT, just before the
    * calendar helper functions.
    */
   public static final RecurrenceScript WEEK_DAYS = new RecurrenceScript(new WeekdayNames("Sunday", "Monday", "Tuesday",
           "Wednesday", "Thursday", "Friday", "Saturday"));

   /**
    * Appended right after the head opening tag when the dark theme is on and ignoreDarkTheme is
    * false. BLACK_THEME_CSS is used instead when the app theme is BLACK.
    */
   public final static String DEFAULT_THEME_CSS = "<style type=\"text/css\">" + ThemeCss.defaultCss + "</style>";
   public final static String BLACK_THEME_CSS = "<style type=\"text/css\">" + ThemeCss.blackCss + "</style>";
   /**
    * Injected into every page head. On DOMContentLoaded, onPageLoad hands the first iframe to
    * iFrameReady, which polls every 1 ms until that iframe's document is no longer about:blank and
    * is complete, then runs onIframeLoad once. onIframeLoad zooms the iframe body with fixWidth
    * unless isShowOriginal is true, reports the widths, the ICS flag, onLoad and outerHTML, and
    * then polls every 30 ms. Each poll widens the zoom if the body has grown and copies the body's
    * height to the outer page. Polling stops once the iframe's load event sets
    * isIframeFullyLoaded. The quoted-text labels are read from Localizer only once, when this
    * class loads.
    */
   public static final String PAGE_SCRIPT = "<script>"
           + "var imageElements = function() { var relevantDoc = document;"
           + "var iframeList = document.getElementsByTagName('iframe');"
           + "if (iframeList && iframeList.length > 0) {"
           + "var iframe = iframeList[0];"
           + "relevantDoc = iframe.contentDocument;"
           + "if (!relevantDoc && iframe.contentWindow) {"
           + "relevantDoc = iframe.contentWindow.document;"
           + "}"
           + "}"
           + "var imageNodes = relevantDoc.getElementsByTagName('img');"
           + "return [].slice.call(imageNodes);"
           + "};\n"
           + "var replaceImageSrc = function(info) {"
           + "var images = imageElements();"
           + "for (var i = 0; i < images.length; i++) {"
           + "var url = images[i].getAttribute('src');"
           + "if (url != null && url.indexOf(info.URLKey) == 0) {"
           + "images[i].removeAttribute('crossorigin'); "
           + "images[i].setAttribute('src', info.LocalPathKey);"
           + "if (!window.jsInterface.isShowOriginal()) {"
           + "images[i].onload = function () {"
           + "if (this.offsetWidth > windowWidth) {"
           + "this.setAttribute('width', windowWidth - 20);"
           + "this.setAttribute('height', \"auto\");"
           + "}"
           + "};"
           + "}"
           + "break;" // only the first matching image is replaced
           + "}"
           + "}" +
           "window.jsInterface.setContent(document.documentElement.outerHTML);" +
           "};\n"
           + "function onPageLoad() {"
           + "var iframe;"
           + "var iframeList = document.getElementsByTagName('iframe');"
           + "if (iframeList && iframeList.length > 0) {"
           + "iframe = iframeList[0];"
           + "}"
           + "if (iframe) {"
           //after iframe load we inspect its width to make sure the content does not go beyond the window width's edge
           + "iFrameReady(iframe, onIframeLoad, function() { if (iframeInterval) { window.jsInterface.onIframeFinishedLoading();isIframeFullyLoaded = true; } });"
           + "} else {"
           + "onIframeLoad();"
           + "} "
           + "}\n"
           + "function onIframeLoad() {"
           + "var iframe;"
           + "var iframeDoc;"
           + "var iframeList = document.getElementsByTagName('iframe');"
           + "if (iframeList && iframeList.length > 0) {"
           + "iframe = iframeList[0];"
           + "}"
           //get the main body doc element
           + "var doc;"
           + "if(document.scrollingElement){"
           + "doc=document.scrollingElement;"
           + "}else{"
           + "doc=document.body;"
           + "}"
           + "if (iframe) {"
           + "var iframeDoc = iframe.contentDocument || iframe.contentWindow.document;"
           + "if (iframeDoc) {"
           + "bodyWidth = parseInt(iframeDoc.body.scrollWidth);}}"
           + "if (!window.jsInterface.isShowOriginal()) {"
           + "if (!bodyWidth) { bodyWidth = parseInt(doc.scrollWidth); }"
           + "if (iframeDoc) { fixWidth(windowWidth, bodyWidth, iframeDoc); } else {"
           + "fixWidth(windowWidth, bodyWidth, document); }"
           + "window.jsInterface.setOriginalBodyWidth(bodyWidth);"
           + "window.jsInterface.setOriginalWindowWidth(windowWidth);"
           + "}"
           + "var icsElement = document.getElementById('ics_container');"
           + "var hasIcs = false;"
           + "if (icsElement) {"
           + "hasIcs = true;"
           + "}"
           + "window.jsInterface.setContainsIcs(hasIcs);"
           + "window.jsInterface.onLoad();"
           + "window.jsInterface.setContent(document.documentElement.outerHTML);" +
           "iframeInterval = setInterval(function() {"
           + "var iframe;"
           + "var iframeDoc;"
           + "var iframeList = document.getElementsByTagName('iframe');"
           + "if (iframeList && iframeList.length > 0) {"
           + "iframe = iframeList[0];"
           + "}"
           + "if (iframe) {"
           + "var iframeDoc = iframe.contentDocument || iframe.contentWindow.document;"
           + "if (iframeDoc) {"
           + "var docIframe;"
           + "if(iframeDoc.scrollingElement){"
           + "docIframe=iframeDoc.scrollingElement;"
           + "}else{"
           + "docIframe= iframeDoc.body;"
           + "}"
           + "var currBodyWidth = parseInt(docIframe.scrollWidth);"
           + "if (currBodyWidth > bodyWidth) {"
           + "bodyWidth = currBodyWidth;"
           + "fixWidth(windowWidth, bodyWidth, iframeDoc); }"
           + "document.body.style.height = docIframe.scrollHeight + 'px';"
           + "window.jsInterface.setBodyHeight(doc.scrollHeight);"
           + "}"
           + "}"
           + "if (isIframeFullyLoaded) { clearInterval(iframeInterval); }"
           + "}, 30);"
           + "}"
           + "function setTopPadding(newPadding) {"
           + "var paddingDiv = document.getElementById('top_padding_div');"
           + "if (paddingDiv) {"
           + "paddingDiv.style.height = newPadding + 'px';"
           + "} else {paddingDiv = document.createElement('div');"
           + "paddingDiv.id = 'top_padding_div';"
           + "paddingDiv.style.height = newPadding + 'px';"
           + "document.body.insertBefore(paddingDiv, document.body.firstChild);"
           + "}"
           + "var doc;"
           + "if(document.scrollingElement){"
           + "doc=document.scrollingElement;"
           + "}else{"
           + "doc=document.body;"
           + "}"
           + "window.jsInterface.setBodyHeight(doc.scrollHeight);"
           + "}"
           + "function setBottomPadding(newPadding) {"
           + "var bottomPaddingDiv = document.getElementById('bottom_padding_div');"
           + "if (bottomPaddingDiv) {"
           + "bottomPaddingDiv.style.height = newPadding + 'px';"
           + "} else {bottomPaddingDiv = document.createElement('div');"
           + "bottomPaddingDiv.id = 'bottom_padding_div';"
           + "bottomPaddingDiv.style.height = newPadding + 'px';"
           + "document.body.insertBefore(bottomPaddingDiv, document.body.lastChild.nextSibling);"
           + "}"
           + "var doc;"
           + "if(document.scrollingElement){"
           + "doc=document.scrollingElement;"
           + "}else{"
           + "doc=document.body;"
           + "}"
           + "window.jsInterface.setBodyHeight(doc.scrollHeight);"
           + "}"
           + "window.onload = function(){"
           + "window.jsInterface.onIframeFinishedLoading();"
           + "}; document.addEventListener('DOMContentLoaded', function() { onPageLoad()});"
           + "var windowWidth = parseInt(window.innerWidth);"
           + "var bodyWidth;"
           + "var iframeInterval, isIframeFullyLoaded;"
           + "function fixWidth(windowWidth, bodyWidth, relevantDoc) {"
           + "console.error('windowWidth=' + windowWidth + ', bodyWidth=' + bodyWidth);"
           + "try {"
           + "if (windowWidth != bodyWidth) {"
           + "scaleRatio = windowWidth * 1.0  / bodyWidth;"
           + "relevantDoc.body.style.zoom = (scaleRatio * 95) + '%';"
           + "if (relevantDoc != document) {"
           + "var doc;"
           + "if(document.scrollingElement){"
           + "doc=document.scrollingElement;"
           + "}else{"
           + "doc=document.body;"
           + "}"
           + "document.body.style.height = doc.scrollHeight * scaleRatio"
           + "}"
           + "window.jsInterface.setZoomPercentage(scaleRatio * 95);"
           + "} else {"
           + "relevantDoc.body.style.zoom = '100%';}"
           + "var sheets = relevantDoc.styleSheets;"
           + "var sheet = relevantDoc.styleSheets[0];"
           + "var ruleIdx = 1;"
           + "if (sheet.cssRules && sheet.cssRules.length < 1) { ruleIdx = 0; }"
           + "sheet.insertRule(\"*{line-height:normal !important;}\", ruleIdx);"
           + "} catch (err) {"
           + "console.error('fixWidth caught error: ' + err)}}\n"

           + "function show() {\n"
           + "   document.getElementById('quotes').style.display = 'block';\n"
           + "   document.getElementById('show_quote').style.display = 'none';\n"
           + "   document.getElementById('hide_quote').style.display = 'block';\n"
           + "}\n"
           + "function hide() {\n"
           + "    document.getElementById('quotes').style.display = 'none';\n"
           + "   document.getElementById('show_quote').style.display = 'block';\n"
           + "   document.getElementById('hide_quote').style.display = 'none';\n"
           + "}\n"
           + "\n"
           + "// This function ONLY works for iFrames of the same origin as their parent\n"
           + "function iFrameReady(iFrame, fn, onPageLoadFn) {\n"
           + "    var timer;\n"
           + "    var fired = false;\n"
           + "\n"
           + "    function ready() {\n"
           + "        if (!fired) {\n"
           + "            fired = true;\n"
           + "            clearTimeout(timer);\n"
           + "            fn.call(this);\n"
           + "        }\n"
           + "    }\n"
           + "\n"
           + "    function readyState() {\n"
           + "        if (this.readyState === \"complete\") {\n"
           + "            ready.call(this);\n"
           + "        }\n"
           + "    }\n"
           + "\n"
           + "    // cross platform event handler for compatibility with older IE versions\n"
           + "    function addEvent(elem, event, fn) {\n"
           + "        if (elem.addEventListener) {\n"
           + "            return elem.addEventListener(event, fn);\n"
           + "        } else {\n"
           + "            return elem.attachEvent(\"on\" + event, function () {\n"
           + "                return fn.call(elem, window.event);\n"
           + "            });\n"
           + "        }\n"
           + "    }\n"
           + "\n"
           + "    // use iFrame load as a backup - though the other events should occur first\n"
           + "    addEvent(iFrame, \"load\", onPageLoadFn);\n"
           + "\n"
           + "    function checkLoaded() {\n"
           + "        var doc = iFrame.contentDocument || iFrame.contentWindow.document;\n"
           + "        // We can tell if there is a dummy document installed because the dummy document\n"
           + "        // will have an URL that starts with \"about:\".  The real document will not have that URL\n"
           + "        if (doc.URL.indexOf(\"about:blank\") !== 0) {\n"
           + "            if (doc.readyState === \"complete\") {\n"
           + "                ready.call(doc);\n"
           + "            } else {\n"
           + "                // set event listener for DOMContentLoaded on the new document\n"
           + "                addEvent(doc, \"DOMContentLoaded\", ready);\n"
           + "                addEvent(doc, \"readystatechange\", readyState);\n"
           + "                // Instead of listening to events on the iframe - keep checking it until its readystate is complete\n"
           + "                timer = setTimeout(checkLoaded, 1);\n"
           + "            }\n"
           + "        } else {\n"
           + "            // still same old original document, so keep looking for content or new document\n"
           + "            timer = setTimeout(checkLoaded, 1);\n"
           + "        }\n"
           + "    }\n"
           + "    checkLoaded();\n"
           + "}\n"
           + WEEK_DAYS.scriptStart
           + WEEK_DAYS.scriptEnd

           + "        function parse(json){\n"
           + "            var escaped = decodeURIComponent(json);\n"
           + "            var obj = JSON.parse(escaped);\n"
           + "            setWhen(obj.VEVENT.DTSTART, obj.VEVENT.DTEND);\n"
           + "            setWhere(obj.VEVENT.LOCATION);\n"
           + "            var rrule = obj.VEVENT.RRULE;\n"
           + "            if (rrule) {\n"
           + "               var rule = RRule.fromString(rrule);\n"
           + "               var tdRepeat = document.getElementById(\"repeat\");"
           + "               tdRepeat.innerText = rule.toText();\n"
           + "            } else { \n"
           + "               var trRepeat = document.getElementById(\"repeat_tr\");\n"
           + "               trRepeat.style.display = 'none'\n"
           + "            }\n"
           + "            setAttendees(obj.VEVENT.ATTENDEE);\n"
           + "            var description = obj.VEVENT.DESCRIPTION;\n"
           + "            if (!description) {\n"
           + "                description = obj.VEVENT.SUMMARY;\n"
           + "                var inner = document.createElement('div');\n"
           + "                if (inner){\n"
           + "                   inner.innerText = description;\n"
           + "                }\n"
           + "                var divDesc = document.getElementById(\"description\");\n"
           + "                if(divDesc){divDesc.appendChild(inner);}\n"
           + "            } else {\n"
           + "                setDescription(description);\n"
           + "            }\n"

           + "            document.getElementById(\"ics_container\").hidden=false;\n"
           + "            window.icsParseJsInterface.onJavaScriptFinished();\n"
           + "        }\n"
           + "\n"
           + "        function setDescription(description){\n"
           + "            var divDesc = document.getElementById(\"description\");\n"
           + "            var desc = description.description + '\\\\n';\n"
           + "            var link = description.link;\n"
           + "            var descriptionText = document.createElement('div');\n"
           + "            if (descriptionText){\n"
           + "               descriptionText.innerText = '';\n"
           + "            }\n"
           + "            var fields = desc.split('\\\\n');\n"
           + "            if (fields.length){\n"
           + "               for(i = 0; i < fields.length; i++){\n"
           + "                  var mybr = document.createElement('br')\n"
           + "                  if (descriptionText){\n"
           + "                       descriptionText.innerText += fields[i].trim()\n"
           + "                       descriptionText.appendChild(mybr)\n"
           + "                   }\n"
           + "               }\n"
           + "            } else {\n"
           + "               if (descriptionText){\n"
           + "                      descriptionText.innerText = descriptionText.trim()\n"
           + "               }\n"
           + "            }\n"
           + "            if(divDesc){divDesc.appendChild(descriptionText);}\n"
           + "\n"
           + "            if (link) {\n"
           + "               var linkElement = document.createElement('a');\n"
           + "               var linkText = document.createTextNode(link);\n"
           + "               if(linkElement){                       descriptionText.appendChild(mybr)\n"
           + "                   linkElement.appendChild(linkText);\n"
           + "                   linkElement.href = link;\n"
           + "                   descriptionText.appendChild(linkElement);"
           + "               }\n"
           + "            }\n"
           + "        }"
           + "        function setAttendees(attendees){\n"
           + "            var divAttendees = document.getElementById(\"attendees\");\n"
           + "            if(attendees instanceof Array){\n"
           + "               for (i = 0; i < attendees.length; i++) {\n"
           + "                   var attendee = attendees[i];\n"
           + "                   var div = document.createElement('div');\n"
           + "                   var cn = attendee.CN;\n"
           + "                   var mailto = attendee.mailto;\n"
           + "                   if (validateEmail(mailto)) {\n"
           + "                       var a = document.createElement('a');\n"
           + "                       var linkText = document.createTextNode(cn);\n"
           + "                       a.appendChild(linkText);\n"
           + "                       a.href = \"mailto:\" + mailto;\n"
           + "                       div.appendChild(a);\n"
           + "                   } else {\n"
           + "                       if (div){\n"
           + "                           div.innerText = attendee.CN;\n"
           + "                       }\n"
           + "                   }\n"
           + "\n"
           + "                   if(divAttendees){divAttendees.appendChild(div);}\n"
           + "               }\n"
           + "           }\n"
           + "        }\n"
           + "        function setWhere(where){\n"
           + "            var divWhere = document.getElementById(\"where\");\n"
           + "            if (divWhere){\n"
           + "               divWhere.innerText = where;\n"
           + "            }\n"
           + "        }\n"

           + "   function setWhen(start, end){\n"
           + "    var trText = document.getElementById(\"nonallday\");\n"
           + "    var trAllDay = document.getElementById(\"allday\");\n"
           + "\n"
           + "    var startDay = start.date;\n"
           + "    var startTime = start.time;\n"
           + "\n"
           + "    var endDay = end.date;\n"
           + "    var endTime = end.time;\n"
           + "\n"
           + "    var today = getToday();\n"
           + "    var when = \"\";\n"
           + "    if(startDay == today){\n"
           + "        if(endDay == today){\n"
           + "            when = \"Today \" + startTime + \" - \" + endTime;\n"
           + "        } else {\n"
           + "            when = \"Today \" + startTime + \" - \" + endDay + \" \" + endTime;\n"
           + "        }\n"
           + "    } else {\n"
           + "        when = startDay + \" \" + startTime + \" - \" + endDay + \" \" + endTime;\n"
           + "    }\n"
           + "\n"
           + "    if (trText){\n"
           + "        var tdText = document.getElementById(\"when_text\");\n"
           + "       if (startTime){\n"
           + "           tdText.innerText = when;\n"
           + "       } else {\n"
           + "           tdText.innerText = startDay + \" - \" + endDay + \" \\n \" + tdText.innerText;\n"
           + "       }\n"
           + "    }\n"
           + "}\n"

           + "        function getToday(){\n"
           + "            var today = new Date();\n"
           + "            var dd = today.getDate();\n"
           + "            var mm = today.getMonth()+1; //January is 0!\n"
           + "            var yyyy = today.getFullYear();\n"
           + "\n"
           + "            if(dd<10) {\n"
           + "                dd='0'+dd\n"
           + "            }\n"
           + "\n"
           + "            if(mm<10) {\n"
           + "                mm='0'+mm\n"
           + "            }\n"
           + "\n"
           + "            today = mm+'/'+dd+'/'+yyyy;\n"
           + "            return today;\n"
           + "        }\n"
           + "        function getDay(date){\n"
           + "            //var time = DTSTART.split(\"T\");\n"
           + "\n"
           + "            var year = date.substring(0, 4);\n"
           + "            var month = date.substring(4, 6);\n"
           + "            var day = date.substring(6, 8);\n"
           + "            return month + \"/\" + day + \"/\" + year;\n"
           + "        }\n"
           + "        function getHour(time){\n"
           + "            var hour = time.substring(0,2);\n"
           + "            var minute = time.substring(2,4);\n"
           + "            return hour + \":\" + minute;\n"
           + "        }\n"
           + "        function validateEmail(email) {\n"
           + "            var re = /^(([^<>()[\\]\\\\.,;:\\s@\\\"]+(\\.[^<>()[\\]\\\\.,;:\\s@\\\"]+)*)|(\\\".+\\\"))@((\\[[0-9]{"
           + "1,3}\\" +
           ".[0-9]{"
           + "1,3}\\" +
           ".[0-9]{"
           + "1,3}\\" +
           ".[0-9]{"
           + "1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{"
           + "2,}))$/;\n" +
           "            return re.test(email);\n"
           + "        }\n"

           + "var show_quoted_txt = '" + Localizer.getInstance().getString("show_quoted_text", R.string.show_quoted_text) + "';"
           + "var hide_quoted_txt = '" + Localizer.getInstance().getString("hide_quoted_text", R.string.hide_quoted_text) + "';"
           + "</script>";

   // Wraps phone numbers found in text nodes into tel: links.
   private static final String PHONE_LINKIFY_SCRIPT = "(function () {\n\t\n//this is the test to see if the number looks like a phone number or not\n\tconst trackRegex = /(\\+\\d\\d?)?[\\-\\s\\/\\.]?[\\(]?(\\d){2,4}[\\)]?[\\-\\s\\/\\.]?\\d\\d\\d[\\-\\s\\/\\.]?(\\d){3,5}\\b/ig;\n\n\tfunction trackUrl(t) {\n\t\treturn \"tel:\" + String(t).replace(/[\\(\\)\\- \\.]/g, \"\");\n\t}\n\n    // tags we will scan looking for un-hyperlinked urls\n    var allowedParents = [\n        \"abbr\", \"acronym\", \"address\", \"applet\", \"b\", \"bdo\", \"big\", \"blockquote\", \"body\", \n        \"caption\", \"center\", \"cite\", \"code\", \"dd\", \"del\", \"div\", \"dfn\", \"dt\", \"em\", \n        \"fieldset\", \"font\", \"form\", \"h1\", \"h2\", \"h3\", \"h4\", \"h5\", \"h6\", \"i\", \"iframe\",\n        \"ins\", \"kdb\", \"li\", \"object\", \"nobr\", \"pre\", \"p\", \"q\", \"samp\", \"small\", \"span\", \"strike\", \n        \"s\", \"strong\", \"sub\", \"sup\", \"td\", \"th\", \"tt\", \"u\", \"var\"\n        ];\n    \n    var xpath = \"//text()[(parent::\" + allowedParents.join(\" or parent::\") + \")\" +\n\t\t\t\t//\" and contains(translate(., 'HTTP', 'http'), 'http') + \" + \n\t\t\t\t\"]\";\n\n    var candidates = document.evaluate(xpath, document, null, XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE, null);\n\n    //var t0 = new Date().getTime();\n    for (var cand = null, i = 0; (cand = candidates.snapshotItem(i)); i++) {\n        if (trackRegex.test(cand.nodeValue)) {\n            var span = document.createElement(\"span\");\n            var source = cand.nodeValue;\n            \n            cand.parentNode.replaceChild(span, cand);\n\n            trackRegex.lastIndex = 0;\n            for (var match = null, lastLastIndex = 0; (match = trackRegex.exec(source)); ) {\n                span.appendChild(document.createTextNode(source.substring(lastLastIndex, match.index)));\n                \n                var a = document.createElement(\"a\");\n                a.setAttribute(\"href\", trackUrl(match[0]));\n                a.appendChild(document.createTextNode(match[0]));\n                span.appendChild(a);\n\n                lastLastIndex = trackRegex.lastIndex;\n            }\n\n            span.appendChild(document.createTextNode(source.substring(lastLastIndex)));\n            span.normalize();\n        }\n    }\n   // var t1 = new Date().getTime();\n   // alert(\"X-Lite Dial linkify took \" + ((t1 - t0) / 1000) + \" seconds\");\n\n})();";

   /**
    * Each open pattern must match the whole text, and group 1 is the first opening tag, whose end
    * index tells buildDocument where to split. The tag name must be followed by '>' or whitespace,
    * so "<header>" does not count as a head tag. DOTALL and case-insensitive flags let the tag
    * appear anywhere, in any letter case.
    */
   public static final Pattern HTML_OPEN_PATTERN =
           Pattern.compile("(?si:.*?(<html(?:>|\\s+[^>]*>)).*)");

   public static final Pattern HEAD_OPEN_PATTERN =
           Pattern.compile("(?si:.*?(<head(?:>|\\s+[^>]*>)).*)");

   public static final Pattern BODY_OPEN_PATTERN =
           Pattern.compile("(?si:.*?(<body(?:>|\\s+[^>]*>)).*)");

   /**
    * The greedy .* before the tag makes group 1 the last closing html tag rather than the first.
    */
   @SuppressWarnings("unused")
   public static final Pattern HTML_CLOSE_PATTERN =
           Pattern.compile("(?si:.*(</html>).*?)");

   @SuppressWarnings("unused")
   public static final Pattern BODY_CLOSE_PATTERN =
           Pattern.compile("(?si:.*(</body>).*?)");

   /**
    * Only this constructor switches to a software layer, and only from Lollipop on. Views inflated
    * through the other constructors keep the default layer type.
    */
   public MessageWebView(Context context) {
      super(context);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
   }

   public MessageWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * True only for API levels 8 through 10.
    */
   public static boolean isLegacyAndroid() {
      int version = Build.VERSION.SDK_INT;
      return version > 7 && version < 11;
   }

   /**
    * Reverses setText's wrapping. The text between the srcdoc opening and the exact sandbox/style
    * suffix is unescaped, and only the part inside its body tags replaces the whole iframe
    * element. The suffix, including its newlines and spaces, must match setText character for
    * character; otherwise nothing is unwrapped and the input comes back unchanged. Example: with A
    * before the iframe, a srcdoc of <html><body>x</body></html>, and B after the suffix, the
    * result is AxB.
    */
   public static String unwrapIframeSrcdoc(String msgText) {
      int startCut = msgText.indexOf("<iframe srcdoc=\"");
      int stopCut = msgText.indexOf("\" sandbox=\"allow-same-origin allow-top-navigation allow-popups \" style=\"\n" +
              "    height: 100%;\n" +
              "    width: 100%;\n" +
              "    border: none;\n" +
              "\" scrolling=\"no\"></iframe>");
      if (startCut != -1 && stopCut != -1) {
         String startMsgText = msgText.substring(startCut + "<iframe srcdoc=\"".length(), stopCut);
         // The ampersand is undone last, so the message's own entities stay as it wrote them.
         startMsgText = startMsgText.replace("&quot;", "\"");
         startMsgText = startMsgText.replace("&lt;", "<");
         startMsgText = startMsgText.replace("&gt;", ">");
         startMsgText = startMsgText.replace("&amp;", "&");
         // Splitting on the body opening tag and keeping the last piece drops everything up to
         // that tag. With no body tag the split returns the whole string, so the full document is
         // kept. The non-greedy .*? stops at the first '>' after "<body".
         String[] bodyOpenTagSplit = Pattern.compile("<body.*?>",
                 Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).split(startMsgText);
         String afterBodyTag = bodyOpenTagSplit[bodyOpenTagSplit.length - 1];
         // Keeping the first piece drops the closing body tag and everything after it, and with no
         // closing tag the whole remainder stays. If the body is empty, the split yields a leading
         // empty string, so the inner body becomes empty.
         String[] bodyCloseTagSplit = Pattern.compile("</body.*?>",
                 Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).split(afterBodyTag);
         String innerBody = bodyCloseTagSplit[0];
         // startCut and stopCut are positions in the original msgText, so the surrounding text is
         // cut from it, not from the unescaped copy.
         String beforeStartCut = msgText.substring(0, startCut);
         String afterStopCut = msgText.substring(stopCut + ("\" sandbox=\"allow-same-origin allow-top-navigation allow-popups \" style=\"\n" +
                 "    height: 100%;\n" +
                 "    width: 100%;\n" +
                 "    border: none;\n" +
                 "\" scrolling=\"no\"></iframe>").length());

         msgText = beforeStartCut + innerBody + afterStopCut;
      }
      return msgText;
   }

   @Override
   public void destroy() {
      // super.destroy runs first; the flag then makes the load overrides ignore any later calls.
      super.destroy();
      this.destroyed = true;
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // The back key is excluded, so leaving the screen does not count as typing.
      if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
         hasKeyPressed = true;
      }

      // Both flags stay true once set. After one touch and one non-back key, every later key event
      // marks a MessageCompose host as changed; any other host context is left alone.
      if (hasTouched && hasKeyPressed) {
         Context ctx = getContext();
         if (ctx != null && ctx instanceof MessageCompose) {
            ((MessageCompose) ctx).contentChanged = true;
         }
      }
      return super.dispatchKeyEvent(event);
   }

   @Override
   public void loadData(String data, String mimeType, String encoding) {
      // A load requested after destroy() is dropped silently, and the caller gets no exception.
      if (destroyed) {
         return;
      }
      super.loadData(data, mimeType, encoding);
   }

   @Override
   public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
      if (destroyed) {
         return;
      }
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
   }

   @Override
   public void loadUrl(String url) {
      if (destroyed) {
         return;
      }
      super.loadUrl(url);
   }

   @Override
   public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
      if (this.destroyed) {
         return;
      }
      super.loadUrl(url, additionalHttpHeaders);
   }

   @SuppressLint("AddJavascriptInterface")
   public void blockNetworkLoads(boolean isBlock) {
      WebSettings webSettings = getSettings();
      // setupWebView ends by calling this with true, so the WebView's own network fetches stay
      // blocked until a caller passes false.
      webSettings.setBlockNetworkLoads(isBlock);
   }

   @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
   public void setupWebView(boolean isCompose) {
      this.isCompose = isCompose;
      setVerticalScrollBarEnabled(true);
      setVerticalScrollbarOverlay(true);
      setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      setLongClickable(true);

      WebSettings webSettings = getSettings();
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      // Wide viewport is enabled only for display, so the viewport meta that setText adds governs
      // the layout there.
      if (!isCompose) {
         webSettings.setUseWideViewPort(true);
      }

      configureZoomControls();

      // Enable JavaScript for the page scripts
      webSettings.setJavaScriptEnabled(true);

      // Enable viewing of images.
      webSettings.setLoadsImagesAutomatically(true);
      webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

      // Compose views, and any zoom of 100 or less, use NORMAL. A message zoom above 100, say 120,
      // uses TEXT_AUTOSIZING when AppHelper.supportsTextAutosizing() allows it, and NORMAL
      // otherwise.
      int zoom = Blue.getFontSizes().getMessageTextZoom();
      if (isCompose || zoom <= 100) {
         webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      } else if (AppHelper.supportsTextAutosizing()) {
         webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
      } else {
         webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      }

      disableOverScroll();

      // The third argument is the client's showOriginal flag, so compose views report
      // isShowOriginal true to the page script. That makes the script skip fixWidth and the image
      // width cap, and it makes onLoad skip its scripts.
      client = new MessageWebViewClient(getContext(), this, isCompose);
      // The bridge is an inner-class instance, so it writes directly into this client's fields.
      MessageWebViewClient.JsInterface jsInterface = client.new JsInterface();
      setWebViewClient(client);
      setWebChromeClient(new WebChromeClient());
      addJavascriptInterface(jsInterface, "jsInterface");
      if (!isCompose) {
         // Compose views keep the default text zoom. setIsQuotedText may later replace the value
         // set here.
         webSettings.setTextZoom(zoom);
      }

      // Remote debugging is turned on only in debug builds, and any failure to enable it is
      // ignored.
      if (Blue.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         try {
            WebView.setWebContentsDebuggingEnabled(true);
         } catch (Exception e) {
            //ignore exceptions
         }
      }
      // Runs last, after the clients are attached, so every setup ends with network loads blocked.
      blockNetworkLoads(true);
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public final void configureZoomControls() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         Context ctx = getContext();
         PackageManager pm = ctx.getPackageManager();
         // Zoom buttons are displayed only when the device reports neither of the two multitouch
         // features.
         boolean autoAdjustTouchModeWithDisplayMode = pm.hasSystemFeature("android.hardware.touchscreen.multitouch")
                 || pm.hasSystemFeature("android.hardware.faketouch.multitouch.distinct");
         WebSettings settings = getSettings();
         settings.setDisplayZoomControls(!autoAdjustTouchModeWithDisplayMode);
      }
   }

   @Override
   public void onConfigurationChanged(final Configuration newConfig) {
      // The work is posted, so it runs after the new configuration has been applied to the view.
      super.onConfigurationChanged(newConfig);
      post(new Runnable() {
         @Override
         public void run() {
            if (isCompose) {
               return;
            }
            // Both widths come from the page script, which reports them only when isShowOriginal
            // is false. Nothing is rescaled before the first measurement, or ever in compose mode.
            if (client != null && client.originalBodyWidth > 0 && client.originalWindowWidth > 0) {
               int currentWindowWidth = newConfig.screenWidthDp;
               int newWindowWidth = client.originalWindowWidth;
               int newPadding = topPadding;
               // Example: content measured at 400 dp wide in portrait, then rotated to 800 dp.
               // scaleRatio becomes 2.0, the window width passed to fixWidth goes from 400 to 800,
               // and a top padding of 100 becomes 50. Back in the measured orientation, the ratio
               // resets to 1.0 and the original width is reused.
               if (newConfig.orientation != client.originalOrientation) {
                  scaleRatio = (float) currentWindowWidth / viewportWidthDp;
                  newWindowWidth *= scaleRatio;
                  newPadding /= scaleRatio;
               } else {
                  scaleRatio = 1.0f;
               }
               // Targets the first iframe's document, or the outer document when there is no
               // iframe. fixWidth then sets the zoom to windowWidth divided by bodyWidth, times 95
               // percent.
               String js = String.format(Locale.US, "fixWidth(%d, %d, (document.getElementsByTagName('iframe')[0] || {}).contentDocument || document);",
                       newWindowWidth, client.originalBodyWidth);
               // evaluateJavascript exists only from KitKat on. Older versions, and an
               // IllegalStateException from it, fall back to a javascript: URL.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                  try {
                     evaluateJavascript(js, null);
                  } catch (IllegalStateException e) {
                     loadUrl("javascript:" + js);
                  }
               } else {
                  loadUrl("javascript:" + js);
               }
               // Passing false keeps the topPadding field unchanged and avoids dividing by
               // scaleRatio a second time.
               applyTopPadding(newPadding, false);
               setBottomPaddingAccordingFab();
            }
            // Updated even when nothing was rescaled, so the next ratio is relative to this width.
            viewportWidthDp = newConfig.screenWidthDp;
         }
      });
   }

   @Override
   public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      // Returns a BaseInputConnection that is not a full editor, in place of the WebView's own
      // connection.
      return new BaseInputConnection(/*view:*/this, /*fullEditor:*/false);
   }

   @Override
   public void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      // Scrolls are forwarded only once the client exists and a listener has been set on it.
      if (client != null && client.listener != null) {
         client.listener.onWebViewScrolled(this, l, t, oldl, oldt);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         hasTouched = true;
      }
      return super.onTouchEvent(event);
   }

   @TargetApi(Build.VERSION_CODES.GINGERBREAD)
   public final void disableOverScroll() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
         setOverScrollMode(OVER_SCROLL_NEVER);
      }
   }

   public MessageWebViewClient getClient() {
      return client;
   }

   public void setBottomPadding(final int bottomPadding) {
      // The guarded call does nothing when the page has not defined setBottomPadding yet. The JS
      // function creates or resizes bottom_padding_div and then reports the new scroll height
      // through setBodyHeight.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         try {
            evaluateJavascript("if (typeof(setBottomPadding) !== 'undefined' && setBottomPadding != null) { setBottomPadding(" + bottomPadding + "); }", null);
         } catch (Exception ex) {
            loadUrl("javascript:if (typeof(setBottomPadding) !== 'undefined' && setBottomPadding != null) { setBottomPadding(" + bottomPadding + "); }");
         }
      } else {
         loadUrl("javascript:if (typeof(setBottomPadding) !== 'undefined' && setBottomPadding != null) { setBottomPadding(" + bottomPadding + "); }");
      }
   }

   public void setBottomPaddingAccordingFab() {
      // Example: a content height of 800 at scale 1.5 gives 1200 px. With a view height of 1100
      // and 100 from LayoutMetrics.getFabHeight, 1200 exceeds 1000, so 100 px of bottom padding is
      // added. Shorter content gets no padding, and padding already added is not removed here.
      float scaledContentHeight = getContentHeight() * getScale();
      int bodyHeight = (int) Math.floor(scaledContentHeight);
      int clientHeight = getHeight();
      int fabHeight = LayoutMetrics.getFabHeight();
      if (bodyHeight > clientHeight - fabHeight) {
         setBottomPadding(fabHeight);
      }
   }

   public void setClientListener(MessageWebViewListener listener) {
      // The listener is stored on the client, so calling this before setupWebView has no effect.
      if (client != null) {
         client.listener = listener;
      }
   }

   public void setIcsParser(IcsParsing.Parser icsParser) {
      this.icsParser = icsParser;
   }

   public void setIgnoreDarkTheme(boolean isIgnore) {
      this.ignoreDarkTheme = isIgnore;
   }

   /**
    * The quoted-text zoom replaces the zoom that setupWebView set, so this must be called after
    * setupWebView.
    */
   public void setIsQuotedText(boolean isQuotedText) {
      this.isQuotedText = isQuotedText;
      if (isQuotedText) {
         WebSettings webSettings = getSettings();
         int current = Blue.getFontSizes().getQuotedTextZoom();
         webSettings.setTextZoom(current);
      }
   }

   public void setIsShowQuotedCollapse(boolean show) {
      showQuotedCollapse = show;
   }

   /**
    * configure and populate the content of the WebView contained in Activity View (also known as message text)
    *
    * @param text message to be displayed on WebView
    */
   public void setText(String text) {
      setText(text, false);
   }

   public void setTextPrint(String text) {
      viewportWidthDp = getResources().getConfiguration().screenWidthDp;
      text = text.replaceAll("&lt;", "<");
      if (!isCompose) {
         text = removeViewportMeta(text);
      }

      final StringBuilder fixedHtmlBuilder = new StringBuilder();
      fixedHtmlBuilder.append("<html><head>");
      if (!isCompose) {
         String viewportController = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.2, maximum-scale=2.0\">";
         fixedHtmlBuilder.append(viewportController);
      }
      if (!isCompose) {
         fixedHtmlBuilder.append(HeadScripts.get(false));
      }
      fixedHtmlBuilder.append(PAGE_SCRIPT);
      fixedHtmlBuilder.append("</head><body>");
      fixedHtmlBuilder.append(text);
      fixedHtmlBuilder.append("</body></html>");

      content = fixedHtmlBuilder.toString();
      try {
         loadDataWithBaseURL("http://", content, "text/html", "utf-8", null);
         // Timers are resumed after each load; the 1 ms and 30 ms polling in PAGE_SCRIPT depends
         // on them.
         resumeTimers();
      } catch (Exception e) {
         Blue.notifyException(e, null);
      }
   }

   /**
    * Stores p unscaled, then sends p divided by scaleRatio to the page.
    */
   public void setTopPadding(int p) {
      applyTopPadding(p, true);
   }


   /**
    * to remove all meta tags with attribute name="viewport"
    */
   public final String removeViewportMeta(String body) {
      //find the <meta tag that encloses each name="viewport" occurrence and remove it
      int nameIdx = body.indexOf("name=\"viewport\"");

      // Each pass finds the meta tag that encloses the first name="viewport". It walks meta tags
      // from the start, skips any whose '>' comes before the attribute, and stops at the first one
      // still open past it. That tag, and every identical copy of it, is cut from body, and the
      // search restarts. Example: in <meta charset="u"><meta name="viewport" content="w">, the
      // first tag closes before the attribute and the second encloses it, so the second is
      // removed.
      while (nameIdx > -1) {
         int prevMetaIdx = body.indexOf("<meta");
         int closingBracketIdx = -1;
         while (prevMetaIdx > -1 && prevMetaIdx < nameIdx) {
            closingBracketIdx = body.indexOf(">", prevMetaIdx);
            if (closingBracketIdx == -1) {
               prevMetaIdx = -1;
               break;
            } else if (closingBracketIdx > nameIdx) {
               break;
            } else {
               prevMetaIdx = body.indexOf("<meta", closingBracketIdx);
            }
         }
         // closingBracketIdx exceeds prevMetaIdx only when the inner loop stopped on an enclosing
         // tag. If no enclosing tag was found, the loop ends at this occurrence and any later ones
         // stay in the body.
         if (prevMetaIdx > -1 && closingBracketIdx > prevMetaIdx) {
            String toBeRemoved = body.substring(prevMetaIdx, closingBracketIdx + 1);
            body = body.replace(toBeRemoved, "");
            nameIdx = body.indexOf("name=\"viewport\"");

         } else {
            break;
         }
      }
      return body;
   }

   public final void applyTopPadding(int topPadding, boolean isSetTopPaddingReq) {
      Blue.log("setToppadding %d", topPadding);
      if (isSetTopPaddingReq) {
         this.topPadding = topPadding;
      }

      // Example: with scaleRatio 2.0, setTopPadding(100) stores 100 and sends 50. Internal callers
      // pass false, and their value is sent as given.
      if (scaleRatio != 1.0f && isSetTopPaddingReq) //only apply scale ratio if this method is called by setTopPadding()
      {
         topPadding = (int) (topPadding / scaleRatio);
      }
      // Kept so onLoad can reapply the already-scaled value once the page has loaded, because a
      // call made before then is ignored by the typeof guard.
      if (client != null) {
         client.pendingTopPadding = topPadding;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         try {
            // The JS setTopPadding creates top_padding_div as the body's first child, or resizes
            // it, then reports the scroll height through setBodyHeight.
            evaluateJavascript("if (typeof(setTopPadding) !== 'undefined' && setTopPadding != null) { setTopPadding(" + topPadding + "); }", null);
         } catch (Exception ex) {
            loadUrl("javascript:if (typeof(setTopPadding) !== 'undefined' && setTopPadding != null) { setTopPadding(" + topPadding + "); }");
         }
      } else {
         loadUrl("javascript:if (typeof(setTopPadding) !== 'undefined' && setTopPadding != null) { setTopPadding(" + topPadding + "); }");
      }
   }

   /**
    * Called from the page through JsInterface.setContent, on the bridge thread, with the live
    * outerHTML.
    */
   public void setContent(String content) {
      this.content = content;
   }

   /**
    * Example: "hi" becomes <html><head>, then theme CSS and head scripts, then
    * </head><body>hi</body></html>. For a full document, the prefix up to the end of the head
    * opening tag is copied, the additions go right after it, and the rest passes through
    * unchanged.
    */
   public final String buildDocument(String text, boolean isShowOriginal) {
      // Add HTML markup around the message text if it's missing.
      boolean hasHtml = false;
      boolean hasHead = false;
      boolean hasBody = false;
      StringBuilder sb = new StringBuilder();

      Matcher htmlOpenMatcher = HTML_OPEN_PATTERN.matcher(text);
      hasHtml = htmlOpenMatcher.matches();
      if (!hasHtml) {
         sb.append("<html>");
      }

      Matcher headOpenMatcher = HEAD_OPEN_PATTERN.matcher(text);
      if (headOpenMatcher.matches()) {
         // These patterns have exactly one group, so this is the index just past the opening tag
         // itself.
         int endHead = headOpenMatcher.end(headOpenMatcher.groupCount());
         sb.append(text.substring(0, endHead));
         text = text.substring(endHead);
         hasHead = true;
      } else {
         // When there is an html tag but no head, everything up to the end of the html tag is
         // moved ahead, so the new head lands inside html.
         if (hasHtml) {
            int endHtml = htmlOpenMatcher.end(htmlOpenMatcher.groupCount());
            sb.append(text.substring(0, endHtml));
            text = text.substring(endHtml);
         }
         sb.append("<head>");
      }

      // Theme CSS and head scripts go right after the head's opening tag.
      if (ThemeSettings.getInstance().darkTheme && !ignoreDarkTheme) {
         if (Blue.getBlueTheme() == Blue.Theme.BLACK) {
            sb.append(BLACK_THEME_CSS);
         } else {
            sb.append(DEFAULT_THEME_CSS);
         }
      }
      if (!isCompose) {
         sb.append(HeadScripts.get(isShowOriginal));
      }
      
      if (!hasHead) {
         sb.append("</head>");
      }

      // Checked on the remaining text, after any head part has already been moved into sb.
      Matcher bodyOpenMatcher = BODY_OPEN_PATTERN.matcher(text);
      hasBody = bodyOpenMatcher.matches();
      if (!hasBody) {
         sb.append("<body>");
      }
      sb.append(text);
      if (!hasBody) {
         sb.append("</body>");
      }
      if (!hasHtml) {
         sb.append("</html>");
      }
      return sb.toString();
   }

   public void setText(String text, boolean shouldInjectContentScript) {
      // Remembered as the baseline width for scaleRatio on later configuration changes.
      viewportWidthDp = getResources().getConfiguration().screenWidthDp;
      // Null is treated as empty; with shouldInjectContentScript false, this leads to loading
      // about:blank.
      if (text == null) {
         text = "";
      }
      final StringBuilder fixedHtmlBuilder = new StringBuilder();
      fixedHtmlBuilder.append("<html>");
      fixedHtmlBuilder.append("<head>");
      if (!isCompose) {
         // Viewport metas are stripped from the message, and a single controlling meta is added to
         // the outer head instead.
         text = removeViewportMeta(text);
         String viewportController = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.2, maximum-scale=2.0\">";
         fixedHtmlBuilder.append(viewportController);

      }
      if (ThemeSettings.getInstance().darkTheme && !ignoreDarkTheme) {
         if (Blue.getBlueTheme() == Blue.Theme.BLACK) {
            fixedHtmlBuilder.append(BLACK_THEME_CSS);
         } else {
            fixedHtmlBuilder.append(DEFAULT_THEME_CSS);
         }
      }
      if (!isCompose) {
         fixedHtmlBuilder.append(HeadScripts.get(shouldInjectContentScript));
      }
      fixedHtmlBuilder.append(PAGE_SCRIPT);

      if (!isCompose) {
         if (showQuotedCollapse && Blue.isHideQuotedText()) {
            fixedHtmlBuilder.append("<script src=\"file:///android_asset/scripts/mail_fix_quoted.js\"></script>");
         } else {
            fixedHtmlBuilder.append("<script src=\"file:///android_asset/scripts/mail_fix.js\"></script>");
         }
      }
      fixedHtmlBuilder.append("</head>");
      // The 100% body height lets the iframe's 100% height fill the page until the page script
      // sets an explicit pixel height from the iframe's scroll height.
      fixedHtmlBuilder.append("<body style=\"height:100%;\">");

      // The ICS template goes into the outer body, before the iframe, only for display with
      // content scripts. The page script looks for ics_container in this outer document.
      if (!isCompose && shouldInjectContentScript) {
         Localizer loc = Localizer.getInstance();
         IcsTemplate.Labels calendarFunctions = new IcsTemplate.Labels(loc.getString("ics_guests", R.string.ics_guests),
                 loc.getString("ics_description", R.string.ics_description), loc.getString("ics_accept", R.string.ics_accept),
                 loc.getString("ics_reject", R.string.ics_reject), loc.getString("ics_tentative", R.string.ics_tentative),
                 loc.getString("ics_add_to_calendar", R.string.ics_add_to_calendar), loc.getString("ics_accept_add_to_calendar", R.string.ics_accept_add_to_calendar),
                 loc.getString("ics_all_day_event", R.string.ics_all_day_event));
         fixedHtmlBuilder.append(IcsTemplate.build(calendarFunctions));
      }
      // shouldInjectContentScript is passed as buildDocument's isShowOriginal argument, which
      // reaches HeadScripts.get for the inner document.
      String newtext = buildDocument(text, shouldInjectContentScript);
      fixedHtmlBuilder.append("<iframe srcdoc=\"");
      // The & is escaped before the quote, so the new &quot; entities are not escaped a second
      // time; unwrapIframeSrcdoc undoes both in reverse order. Example: a"b&c becomes
      // a&quot;b&amp;c.
      fixedHtmlBuilder.append(newtext.replace("&", "&amp;").replace("\"", "&quot;"));
      // allow-same-origin lets the outer page read the iframe's document, which the page script's
      // measuring needs. This suffix must stay identical to the one unwrapIframeSrcdoc searches
      // for.
      fixedHtmlBuilder.append("\" sandbox=\"allow-same-origin allow-top-navigation allow-popups \" style=\"\n" +
              "    height: 100%;\n" +
              "    width: 100%;\n" +
              "    border: none;\n" +
              "\" scrolling=\"no\"></iframe>");
      fixedHtmlBuilder.append("</body>");
      fixedHtmlBuilder.append("</html>");
      content = fixedHtmlBuilder.toString();
      try {
         // Empty text loads about:blank unless content scripts are requested, in which case the
         // frame is built anyway. content is set in both cases, and load errors are reported
         // through Blue.notifyException instead of being thrown.
         if (StringUtils.isEmpty(text) && !shouldInjectContentScript) //if we are not injecting content script then empty is ok
         {
            loadUrl("about:blank");
         } else {
            loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
            resumeTimers();
         }
      } catch (Exception e) {
         Blue.notifyException(e, null);
      }
   }

   /**
    * Callbacks from MessageWebViewClient to the hosting screen. The client checks for a null
    * listener before every call.
    */
   public interface MessageWebViewListener {
      /**
       * Called from JsInterface.onLoad on the handler thread, with the zoom that fixWidth
       * reported, or 100 if none was reported.
       */
      void onPageLoaded(WebView webView, int zoomPercentage);

      void onStatusButtonClicked();

      /**
       * Fed both by JsInterface.setBodyHeight and by onScaleChanged.
       */
      void onBodyHeightChanged(int bodyHeight);

      void onWebViewScrolled(WebView v, int l, int t, int oldl, int oldt);

      /**
       * Used as the starting context for the in-app browser and for the group screens.
       */
      Activity getActivity();

      /**
       * Called for every URL that passes through shouldOverrideUrlLoading, whether a branch
       * handled it or not.
       */
      void onUrlClicked(String url);
   }

   /**
    * JsInterface writes these fields on the bridge thread, and the UI thread reads them.
    */
   public static class MessageWebViewClient extends WebViewClient {
      public MessageWebView webView;
      public MessageWebViewListener listener;
      /**
       * Body width before zoom and the window width, both reported by onIframeLoad. They stay zero
       * until then, which onConfigurationChanged treats as not yet measured.
       */
      public int originalBodyWidth = 0;
      public int originalWindowWidth = 0;
      /**
       * The last value of scaleRatio times 95 reported by fixWidth; it stays 100 until a rescale
       * happens.
       */
      public int zoomPercentage = 100;
      /**
       * The orientation read at the moment the window width was reported.
       */
      public int originalOrientation = 0;
      /**
       * Scripts to run on every page load; see runOrQueueScripts.
       */
      public List<JSONObject> pendingScripts;
      public Context context;
      /**
       * Bound to the thread that constructs the client, which is the thread setupWebView runs on,
       * so onLoad's work runs there.
       */
      public Handler handler = new Handler();
      /**
       * Set when the page's window load or the iframe's load fires. After that, the String-based
       * shouldInterceptRequest routes each URL through shouldOverrideUrlLoading.
       */
      public boolean iframeFinishedLoading = false;
      public int bodyHeight = 0;
      /**
       * Zero means onScaleChanged has not fired yet, and setBodyHeight then passes heights through
       * unscaled.
       */
      public float scale = 0.0f;
      /**
       * False from onPageStarted until onLoad runs on the handler.
       */
      public boolean pageFinished;
      public boolean showOriginal;

      /**
       * Already divided by scaleRatio. Zero means onLoad applies no padding.
       */
      public int pendingTopPadding = 0;
      public boolean containsIcs;
      /**
       * Set after the first parse and never cleared here, so a client parses ICS at most once.
       */
      public boolean icsParsed;

      public MessageWebViewClient(Context context, MessageWebView webView, boolean showOriginal) {
         this.context = context;
         this.webView = webView;
         this.showOriginal = showOriginal;
      }

      /**
       * Posted to the view's thread. If the page has finished, each script is wrapped by
       * WebScripts.toScript and run now. Either way, the scripts are appended to pendingScripts,
       * so onLoad runs them again after every later load. A script passed twice is queued twice.
       */
      public final void runOrQueueScripts(final WebView view, final List<JSONObject> scripts) {
         view.post(new Runnable() {
            @Override
            public void run() {
               if (pageFinished) {
                  for (JSONObject script : scripts) {
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                           view.evaluateJavascript(WebScripts.toScript(script.toString()), null);
                        } catch (Exception e) {
                           view.loadUrl("javascript:" + WebScripts.toScript(script.toString()));
                        }
                     } else {
                        view.loadUrl("javascript:" + WebScripts.toScript(script.toString()));
                     }
                  }
               }

               // Keep the scripts so they run again on the next page load.
               if (pendingScripts == null) {
                  // The copy matters: the varargs overload passes an Arrays.asList view, which is
                  // fixed-size, so a later addAll on it would throw.
                  pendingScripts = new ArrayList<>(scripts);
               } else {
                  pendingScripts.addAll(scripts);
               }
            }
         });
      }

      public void runOrQueueScripts(WebView view, JSONObject... scripts) {
         runOrQueueScripts(view, Arrays.asList(scripts));
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap fav) {
         super.onPageStarted(view, url, fav);
         // Marks the page as loading, so scripts queued from now on wait for onLoad.
         this.pageFinished = false;
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale) {
         super.onScaleChanged(view, oldScale, newScale);
         // Rescales the stored height by the change in scale; for example, 1000 at scale 2.0
         // becomes 1500 at 3.0.
         bodyHeight = (int) ((bodyHeight / oldScale) * newScale);
         this.scale = newScale;
         if (listener != null) {
            listener.onBodyHeightChanged(bodyHeight);
         }
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
         // Runs on a background thread for every request, but only requests with a user gesture
         // are checked. If shouldOverrideUrlLoading handled the URL, an empty text/plain response
         // keeps the WebView from loading it. Other requests get WebViewClient's String-based
         // default, not the override below, which older platforms call directly.
         boolean dontLoad = false;
         if (request.hasGesture()) {
            final String url = request.getUrl().toString();
            dontLoad = this.shouldOverrideUrlLoading(view, url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               try {
                  Thread.sleep(50);
               } catch (InterruptedException e) {
                  // Do nothing.
               }
            }
         }
         return (dontLoad) ?
                 new WebResourceResponse("text/plain", "utf-8", null) :
                 super.shouldInterceptRequest(view, request.getUrl().toString());
      }

      @SuppressWarnings("deprecation")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // WebViewClient's default returns false, so a URL that no branch handles is loaded by the
         // WebView itself.
         boolean isLoaded = super.shouldOverrideUrlLoading(view, url);
         boolean openInApp;
         // mailto links open this app's own compose screen with the subject focused.
         if (url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url),
                    context, MessageCompose.class);
            i.putExtra("focus_subject", true);
            context.startActivity(i);
            isLoaded = true;
         } else if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
               context.startActivity(i);
            } catch (Exception e) {
               AppHelper.makeToast(context, Localizer.getInstance().getString("error_activity_not_found", R.string.error_activity_not_found), false).show();
            }
            isLoaded = true;
         } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            String title = null;
            String query = uri.getEncodedQuery();
            openInApp = false;
            // Query terms are split on & and then on =, and only the first value is used, so
            // "title=a=b" gives "a" and "title=" is ignored. Example:
            // openInApp=true&title=My%20Page opens WebViewActivity titled "My Page", provided a
            // listener supplies the activity.
            if (!StringUtils.isEmpty(query)) {
               String[] queryTerms = query.split("&");
               if (queryTerms != null) {
                  for (String queryTerm : queryTerms) {
                     String[] queryItem = queryTerm.split("=");
                     if (queryItem.length > 1) {
                        if ("openInApp".equals(queryItem[0])) {
                           try {
                              openInApp = Boolean.parseBoolean(queryItem[1]);
                           } catch (Exception e) {

                           }
                        } else if ("title".equals(queryItem[0])) {
                           try {
                              title = URLDecoder.decode(queryItem[1], "UTF-8");
                           } catch (Exception e) {
                              //ignore
                           }
                        }
                     }
                  }
               }
            }
            Intent i;
            if (openInApp && listener != null) {
               i = new Intent(listener.getActivity(), WebViewActivity.class);
               i.setData(uri);
               if (title != null) {
                  i.putExtra("TITLE", title);
               }
            } else {
               // Otherwise the URL goes to any viewer. When exactly one activity resolves it and
               // that activity's package name contains the fixed marker text, the intent is pinned
               // to the browser package set below.
               i = new Intent(Intent.ACTION_VIEW, uri);
               // open in Chrome when the only handler is an "alibaba" package
               boolean forceChrome = false;
               List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(i, 0);
               if (handlers.size() == 1) {
                  String packageName = handlers.get(0).activityInfo.packageName;
                  if (packageName != null && packageName.contains("alibaba")) {
                     forceChrome = true;
                  }
               }
               if (forceChrome) {
                  i.setPackage("com.android.chrome");
               }
            }
            try {
               context.startActivity(i);
            } catch (Exception e) {
               // This can run off the UI thread when reached from shouldInterceptRequest, so the
               // toast is posted through runOnUiThread, and only when the context is an Activity.
               try {
                  if (context != null && context instanceof Activity) {
                     ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           AppHelper.makeToast(context, Localizer.getInstance().getString("error_activity_not_found", R.string.error_activity_not_found), false).show();
                        }
                     });
                  }
               } catch (Exception ex) {

               }
            }
            isLoaded = true;
         } else if (url.startsWith("group://")) {
            // Everything after the prefix is taken as the group name; replace removes every
            // occurrence of the prefix.
            final String groupName = url.replace("group://", "");
            if (!StringUtils.isEmpty(groupName)) {
               // Contact lookups run on the shared thread pool. The first match that is a group is
               // used and its members are loaded. The group screen opens only if both an activity
               // and the group's account resolve; otherwise nothing is shown.
               AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                  @Override
                  public void run() {
                     List<ContactEntry> groups = ContactStore.findByName(context, groupName);
                     ContactEntry foundGroup = null;
                     if (groups != null) {
                        for (ContactEntry group : groups) {
                           if (group.isGroup()) {
                              foundGroup = group;
                              break;
                           }
                        }
                     }
                     if (foundGroup != null) {
                        List<ContactEntry> members = ContactStore.getGroupMembers(context, foundGroup);
                        if (members != null) {
                           foundGroup.setMembers(members);
                           Activity activity = null;
                           if (listener != null) {
                              activity = listener.getActivity();
                           }
                           String accountUuid = foundGroup.getAccountUuid();
                           Account account = null;
                           if (!StringUtils.isEmpty(accountUuid)) {
                              BluePreferences bp = BluePreferences.getPreferences(context);
                              account = bp.getAccount(accountUuid);
                           }
                           if (activity != null && account != null) {
                              GroupScreen.open(activity, account, foundGroup);
                           }
                        }
                     }
                  }
               });
            } else if (listener != null) {
               // An empty group name opens the group list instead.
               GroupListScreen.open(listener.getActivity(), false);
            }
            isLoaded = true;
         }
         // Reported for every URL, including schemes that no branch handles.
         if (listener != null) {
            listener.onUrlClicked(url);
         }
         return isLoaded;
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         // Before the load flag is set, requests go to the default. After it, every requested URL,
         // not only clicks, goes through shouldOverrideUrlLoading for its side effects, and
         // returning null lets the WebView load it normally. Only KitKat gets the 50 ms pause.
         if (iframeFinishedLoading) {
            shouldOverrideUrlLoading(view, url);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
               try {
                  Thread.sleep(50);
               } catch (InterruptedException e) {
                  //do nothing.
               }
            }
            return null;
         } else {
            return super.shouldInterceptRequest(view, url);
         }
      }

      /**
       * Exposed to the page as window.jsInterface. These methods run on the WebView's JavaScript
       * bridge thread, and only onLoad moves its work onto the handler.
       */
      public class JsInterface {
         @JavascriptInterface
         public boolean isShowOriginal() {
            // Returns the flag given to the constructor, which setupWebView sets to isCompose.
            return showOriginal;
         }

         @JavascriptInterface
         public synchronized void onIframeFinishedLoading() {
            iframeFinishedLoading = true;
         }

         /**
          * Called once per page by onIframeLoad. Order matters: pageFinished is set first, so
          * runOrQueueScripts, called next, runs the queue immediately instead of only keeping it.
          */
         @JavascriptInterface
         public void onLoad() {
            handler.post(new Runnable() {
               @Override
               public void run() {
                  pageFinished = true;

                  // Unless the original is shown, the on-load script and the phone linkifier run.
                  // The linkifier rewrites number-like text inside the allowed parent tags into
                  // tel: links, which shouldOverrideUrlLoading sends to the dialer.
                  if (!showOriginal) {
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                           webView.evaluateJavascript(WebScripts.onLoadScript, null);
                           webView.evaluateJavascript(PHONE_LINKIFY_SCRIPT, null);
                        } catch (Exception e) {
                           webView.loadUrl("javascript:" + WebScripts.onLoadScript);
                           webView.loadUrl("javascript:" + PHONE_LINKIFY_SCRIPT);
                        }
                     } else {
                        webView.loadUrl("javascript:" + WebScripts.onLoadScript);
                        webView.loadUrl("javascript:" + PHONE_LINKIFY_SCRIPT);
                     }
                  }

                  // Run the scripts that were queued before the page finished loading.
                  if (pendingScripts != null) {
                     runOrQueueScripts(webView, pendingScripts);
                     // Nulled now, before the posted runnable runs, so that runnable rebuilds the
                     // queue from this list instead of appending the list to itself and doubling
                     // it on each load.
                     pendingScripts = null;
                  }

                  if (listener != null) {
                     listener.onPageLoaded(webView, zoomPercentage);
                  }

                  // Needs a parser, the ics_container flag from the page, and no earlier parse.
                  if (webView.icsParser != null && containsIcs && !icsParsed) {
                     webView.icsParser.parse(webView);
                     icsParsed = true;
                  }

                  if (pendingTopPadding > 0) {
                     // Passing false sends the stored value unchanged, since it was already
                     // divided by scaleRatio.
                     webView.applyTopPadding(pendingTopPadding, false);
                  }
               }
            });
         }

         @JavascriptInterface
         public void setContainsIcs(boolean containsIcs) {
            MessageWebViewClient.this.containsIcs = containsIcs;
         }


         @SuppressWarnings("unused")
         @JavascriptInterface
         public void onStatusBtnClick() {
            if (listener != null) {
               listener.onStatusButtonClicked();
            }
         }

         @JavascriptInterface
         public void setContent(String newContent) {
            // Pushed on every load and after each image source replacement, so content follows the
            // live DOM.
            webView.setContent(newContent);
         }

         @JavascriptInterface
         public void setBodyHeight(int bodyHeight) {
            // Example: a height of 900, with a scale that AppHelper.roundScale turns into 2, is
            // stored as 1800. Before any scale change, or when the rounded scale is not positive,
            // the value passes through unchanged.
            int newBodyHeight = bodyHeight;
            if (scale > 0.0f) {
               int iScale = AppHelper.roundScale(scale);
               if (iScale > 0) {
                  newBodyHeight *= iScale;
               }
            }
            MessageWebViewClient.this.bodyHeight = newBodyHeight;
            if (listener != null) {
               listener.onBodyHeightChanged(MessageWebViewClient.this.bodyHeight);
            }
         }

         @JavascriptInterface
         public void setOriginalBodyWidth(int originalBodyWidth) {
            MessageWebViewClient.this.originalBodyWidth = originalBodyWidth;
         }

         @JavascriptInterface
         public void setOriginalWindowWidth(int originalWindowWidth) {
            MessageWebViewClient.this.originalWindowWidth = originalWindowWidth;
            // The orientation is captured together with the width, so onConfigurationChanged
            // compares later orientations against this one.
            MessageWebViewClient.this.originalOrientation = webView.getResources().getConfiguration().orientation;
         }

         @JavascriptInterface
         public void setZoomPercentage(int percentage) {
            // fixWidth sends scaleRatio times 95; for example, a 360 px window over a 720 px body
            // gives 0.5, a 47.5 percent zoom.
            zoomPercentage = percentage;
         }
      }
   }
}
