/*
 * Stand-in for the Readium JavaScript reader (readium-shared-js, not served): a plain page, not a
 * renderer. It shows one spine item of the package in an iframe, cut into pages one screen high
 * (one page per item in scroll mode), and answers the app through window.LauncherUI:
 * onReaderInitialized, onContentLoaded, onIsMediaOverlayAvailable, onPaginationChanged,
 * onPageLoaded, onSettingsApplied, returnFirstVisibleCfi, returnBookmarkPage, returnTTSInfo,
 * returnTTSTextString, Img_Tag_Click_Event, onMediaOverlayStatusChanged.
 * The app's commands arrive as ReaderApi.name(args) (see ReaderBridge.java). A position is a
 * simple CFI: element steps from the content document's root, then ":0". Read-aloud segments are
 * the sentences that start on the current page.
 */
var ReaderApi = (function () {
    var THEMES = [['#ffffff', '#000000'], ['#f8f1d8', '#3b3222'], ['#d6d6d6', '#111111'], ['#1e1e1e', '#d0d0d0']];
    var MARK = 'rgba(255, 220, 0, 0.45)';
    var pkg = null;
    var settings = {fontSize: 100, columnGap: 20, scroll: 'auto', fontSelection: 0};
    var theme = 0;
    var frame = null;
    var spineIndex = -1;
    var pageIndex = 0;
    var pageCount = 1;
    var pending = null;
    var segments = null;
    var marked = null;
    var ttsFresh = true;

    navigator.epubReadingSystem = {
        name: 'Readium', version: '0.0.0', layoutStyle: 'paginated',
        hasFeature: function () { return false; }
    };

    function tell(name, arg) {
        var ui = window.LauncherUI;
        if (ui && ui[name]) {
            if (arg === undefined) {
                ui[name]();
            } else {
                ui[name](arg);
            }
        }
    }

    function items() {
        return pkg && pkg.spine ? pkg.spine.items : [];
    }

    function doc() {
        return spineIndex >= 0 && frame && frame.contentDocument && frame.contentDocument.body ? frame.contentDocument : null;
    }

    function scrolled() {
        return settings.scroll && settings.scroll !== 'auto';
    }

    function pageHeight() {
        return Math.max(1, frame.clientHeight);
    }

    // ---- positions --------------------------------------------------------------------------

    function cfiOf(el) {
        var d = doc();
        var steps = '';
        while (el && el !== d.documentElement && el.parentNode) {
            var i = 0;
            var n = el;
            while ((n = n.previousElementSibling)) {
                i++;
            }
            steps = '/' + ((i + 1) * 2) + steps;
            el = el.parentNode;
        }
        return (steps || '/4') + ':0';
    }

    function elementOfCfi(cfi) {
        var el = doc().documentElement;
        var path = String(cfi).split(':')[0].replace(/\[[^\]]*\]/g, '').split('/');
        for (var i = 0; i < path.length; i++) {
            var step = parseInt(path[i], 10);
            if (isNaN(step)) {
                continue;
            }
            var child = el.children[step / 2 - 1];
            if (!child) {
                break;
            }
            el = child;
        }
        return el;
    }

    /** The page where el starts; in scroll mode el is scrolled into view and the page is 0. */
    function pageOf(el) {
        if (el && scrolled()) {
            el.scrollIntoView();
        }
        if (!el || scrolled()) {
            return 0;
        }
        var top = el.getBoundingClientRect().top + frame.contentWindow.pageYOffset;
        return Math.min(pageCount - 1, Math.max(0, Math.floor(top / pageHeight())));
    }

    /** The first element without element children that starts on (else reaches into) the page. */
    function firstVisible() {
        var d = doc();
        var all = d.body.getElementsByTagName('*');
        var h = pageHeight();
        var reaching = null;
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            if (el.children.length > 0 || /^(script|style|br)$/i.test(el.tagName)) {
                continue;
            }
            var r = el.getBoundingClientRect();
            if (r.top >= 0 && r.top < h) {
                return el;
            }
            if (!reaching && r.top < 0 && r.bottom > 0) {
                reaching = el;
            }
        }
        return reaching || d.body;
    }

    function location() {
        var item = items()[spineIndex];
        return {idref: item ? item.idref : '', contentCFI: doc() ? cfiOf(firstVisible()) : '/4:0'};
    }

    // ---- layout -----------------------------------------------------------------------------

    function style() {
        var d = doc();
        if (!d) {
            return;
        }
        var colors = THEMES[theme] || THEMES[0];
        document.body.style.background = colors[0];
        d.documentElement.style.fontSize = settings.fontSize + '%';
        d.body.style.background = colors[0];
        d.body.style.color = colors[1];
        d.body.style.margin = '0';
        d.body.style.padding = '16px ' + Math.max(8, settings.columnGap) + 'px';
        var link = d.getElementById('readium-font-face');
        var face = settings.fontSelection > 0 && window.readiumFontFaces ? readiumFontFaces[settings.fontSelection - 1] : null;
        // Another face gets a new link, whose sheet is null until it has loaded (see layout).
        if (link && !(face && link.getAttribute('href') === face.url)) {
            link.parentNode.removeChild(link);
            link = null;
        }
        if (face && !link) {
            link = d.createElement('link');
            link.id = 'readium-font-face';
            link.rel = 'stylesheet';
            link.href = face.url;
            d.getElementsByTagName('head')[0].appendChild(link);
        }
        d.body.style.fontFamily = face ? '"' + face.fontFamily + '"' : '';
        frame.setAttribute('scrolling', scrolled() ? 'yes' : 'no');
        d.documentElement.style.overflow = scrolled() ? 'auto' : 'hidden';
    }

    /**
     * Counts the pages by where the content ends (the body's padding and the last margin alone make no page) and pads
     * the document to whole pages, so that the last one scrolls as far as the others.
     */
    function paginate() {
        var d = doc();
        var content = d.createRange();
        d.documentElement.style.minHeight = '';
        content.selectNodeContents(d.body);
        var end = content.getBoundingClientRect().bottom + frame.contentWindow.pageYOffset;
        pageCount = scrolled() ? 1 : Math.max(1, Math.ceil(end / pageHeight()));
        d.documentElement.style.minHeight = scrolled() ? '' : pageCount * pageHeight() + 'px';
    }

    /**
     * Styles the document and, once its font face has loaded, counts its pages and calls then(); not when
     * another spine item was asked for meanwhile. Settings changed meanwhile are applied first.
     */
    function layout(then) {
        var d = doc();
        var request = pending;
        var used = settings;
        var counted = function () {
            if (doc() === d && pending === request) {
                if (settings !== used) {
                    layout(then);
                    return;
                }
                paginate();
                then();
            }
        };
        var load = function () {
            d.fonts.load('1em ' + d.body.style.fontFamily).then(counted, counted);
        };
        style();
        var link = d.getElementById('readium-font-face');
        if (!link) {
            counted();
        } else if (link.sheet) {
            load();
        } else {
            link.addEventListener('load', load);
            link.addEventListener('error', counted);
        }
    }

    function show() {
        pageIndex = Math.min(Math.max(0, pageIndex), pageCount - 1);
        if (!scrolled()) {
            frame.contentWindow.scrollTo(0, pageIndex * pageHeight());
        }
        resetTts();
    }

    function report() {
        var item = items()[spineIndex];
        tell('onPaginationChanged', JSON.stringify({
            isRightToLeft: pkg.spine.direction === 'rtl',
            isFixedLayout: (item.rendition_layout || pkg.rendition_layout) === 'pre-paginated',
            spineItemCount: items().length,
            openPages: [{
                idref: item.idref, spineItemIndex: spineIndex,
                spineItemPageIndex: pageIndex, spineItemPageCount: pageCount, pageIndex: pageIndex
            }]
        }));
    }

    function load(index, request) {
        pending = request || {};
        spineIndex = index;
        frame.src = pkg.rootUrl + items()[index].href;
    }

    function onFrameLoad() {
        var d = doc();
        if (!d || !pending) {
            return;
        }
        var request = pending;
        var images = d.getElementsByTagName('img');
        for (var i = 0; i < images.length; i++) {
            images[i].addEventListener('click', function () { tell('Img_Tag_Click_Event', this.src); });
        }
        layout(function () {
            pending = null;
            var target = request.elementCfi ? elementOfCfi(request.elementCfi)
                : (request.elementId ? d.getElementById(request.elementId) : null);
            pageIndex = target ? pageOf(target) : (request.page === 'last' ? pageCount - 1 : (request.page || 0));
            show();
            tell('onContentLoaded');
            tell('onIsMediaOverlayAvailable', 'false');
            report();
            tell('onPageLoaded');
        });
    }

    /** Which spine item and page a request names: idref (+ page or CFI) or a TOC href. */
    function open(request) {
        var list = items();
        if (!list.length) {
            return;
        }
        request = request || {};
        var index = 0;
        var target = {page: request.spineItemPageIndex > 0 ? request.spineItemPageIndex : 0, elementCfi: request.elementCfi};
        if (request.contentRefUrl) {
            var base = 'http://book/';
            var url = new URL(request.contentRefUrl, new URL(request.sourceFileHref || '', base));
            target.elementId = url.hash ? decodeURIComponent(url.hash.substring(1)) : null;
            for (var i = 0; i < list.length; i++) {
                if (new URL(list[i].href, base).pathname === url.pathname) {
                    index = i;
                }
            }
        } else {
            for (var j = 0; j < list.length; j++) {
                if (list[j].idref === request.idref) {
                    index = j;
                }
            }
        }
        load(index, target);
    }

    function turn(step) {
        if (!pkg || spineIndex < 0 || pending) {
            return;
        }
        if (pageIndex + step >= 0 && pageIndex + step < pageCount) {
            pageIndex += step;
            show();
            report();
        } else if (spineIndex + step >= 0 && spineIndex + step < items().length) {
            load(spineIndex + step, {page: step < 0 ? 'last' : 0});
        }
    }

    // ---- read-aloud -------------------------------------------------------------------------

    function buildSegments() {
        segments = [];
        var d = doc();
        if (!d) {
            return;
        }
        var h = pageHeight();
        var walker = d.createTreeWalker(d.body, NodeFilter.SHOW_TEXT, null, false);
        var range = d.createRange();
        var node;
        while ((node = walker.nextNode())) {
            if (/^(script|style)$/i.test(node.parentNode.tagName) || !node.nodeValue.trim()) {
                continue;
            }
            // A sentence is read on the page where it starts, so one cut by the page end is read once.
            var sentence = /[^.!?\u3002]+[.!?\u3002]*/g;
            var m;
            while ((m = sentence.exec(node.nodeValue))) {
                var text = m[0].replace(/\s+/g, ' ').trim();
                if (!text) {
                    continue;
                }
                var start = m.index + m[0].search(/\S/);
                range.setStart(node, start);
                range.setEnd(node, start + 1);
                var top = range.getBoundingClientRect().top;
                if (scrolled() || (top >= 0 && top < h)) {
                    segments.push({text: text, el: node.parentNode});
                }
            }
        }
    }

    function unmark() {
        if (marked) {
            marked.el.style.backgroundColor = marked.background;
            marked = null;
        }
    }

    function resetTts() {
        unmark();
        segments = null;
        ttsFresh = true;
    }

    function segmentText(i) {
        if (!segments) {
            buildSegments();
        }
        return segments[i] ? segments[i].text : '';
    }

    // ---- commands ---------------------------------------------------------------------------

    window.addEventListener('load', function () {
        frame = document.getElementById('epub-reader-frame');
        frame.addEventListener('load', onFrameLoad);
        window.addEventListener('resize', function () {
            if (doc() && !pending) {
                var el = firstVisible();
                layout(function () {
                    pageIndex = pageOf(el);
                    show();
                    report();
                });
            }
        });
        tell('onReaderInitialized');
    });

    return {
        openBook: function (data) {
            pkg = data['package'];
            settings = data.settings || settings;
            open(data.openPageRequest);
        },
        openPage: function (data) {
            if (data['package'] && (!pkg || pkg.rootUrl !== data['package'].rootUrl)) {
                pkg = data['package'];
            }
            settings = data.settings || settings;
            open(data.openPageRequest);
        },
        applySettings: function (newSettings) {
            settings = newSettings;
            if (doc() && !pending) {
                var el = firstVisible();
                layout(function () {
                    pageIndex = pageOf(el);
                    show();
                    tell('onSettingsApplied');
                    report();
                });
            } else {
                tell('onSettingsApplied');
            }
        },
        setTheme: function (index) {
            theme = index;
            style();
        },
        nextPage: function () {
            turn(1);
        },
        previousPage: function () {
            turn(-1);
        },
        refreshPage: function () {
            if (!doc() || spineIndex < 0) {
                return;
            }
            tell('returnFirstVisibleCfi', JSON.stringify(location()));
            // A refresh of a page already shown (not one following its loading) asks to read it.
            if (!ttsFresh) {
                segmentText(0);
                tell('returnTTSInfo', segments.length);
            }
            ttsFresh = false;
        },
        addBookmark: function () {
            if (!doc() || spineIndex < 0) {
                return;
            }
            var title = (firstVisible().textContent || '').replace(/\s+/g, ' ').trim().substring(0, 40);
            title = (title || (pkg.metadata && pkg.metadata.title) || items()[spineIndex].idref).replace(/\/\//g, '/');
            tell('returnBookmarkPage', JSON.stringify(location()) + '//' + title);
        },
        resetTts: resetTts,
        resumeTts: function () {
            segmentText(0);
            tell('returnTTSInfo', segments.length);
        },
        speakSegment: function (i) {
            tell('returnTTSTextString', segmentText(i));
        },
        markSegment: function (i) {
            unmark();
            segmentText(i);
            if (segments[i]) {
                marked = {el: segments[i].el, background: segments[i].el.style.backgroundColor};
                marked.el.style.backgroundColor = MARK;
            }
        },
        clearSegment: function () {
            unmark();
        },
        // The page has nothing (more) to read: go on to the next page.
        stopTts: function () {
            unmark();
            turn(1);
        },
        // No media overlays in this stand-in: playback never starts.
        previousMediaOverlay: function () {
            tell('onMediaOverlayStatusChanged', '{"isPlaying":false}');
        },
        nextMediaOverlay: function () {
            tell('onMediaOverlayStatusChanged', '{"isPlaying":false}');
        },
        toggleMediaOverlay: function () {
            tell('onMediaOverlayStatusChanged', '{"isPlaying":false}');
        }
    };
})();
