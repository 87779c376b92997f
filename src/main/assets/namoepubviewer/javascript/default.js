/*
 * Page script of the EPUB engine. The content server loads it into every page, then sets the
 * namo fields below from the reader's settings. The reader calls namo.executeFunction(json) and
 * gets its answers through the "namo_bridge" interface (onCallback(json)).
 * Reflowable pages are laid out in columns: page n is column n, counted from 1.
 */
(function () {
    if (!navigator.epubReadingSystem) {
        navigator.epubReadingSystem = { name: "namo", version: "" };
    }

    var namo = window.namo = {
        sdkInt: 0,
        debug: false,
        useAudioAutoplay: false,
        useVideoAutoplay: false,
        mediaOverlayActiveClass: null,
        mediaOverlayPlaybackActiveClass: null,
        bindings: {},
        isReflowable: true,
        viewport: { width: 0, height: 0 },
        isLeftSpread: false,
        isTwoPageMode: false,
        columnGap: 0,
        columnWidth: 0,
        columnHeight: 0,
        initialStyle: { fontSize: "1", fontFamily: "none", lineHeight: "1" },
        initialTheme: { textColor: "none" },
        htmlContentTypeByFileExtension: false,
        initialTextInputs: [],
        mediaOverlay: [],
        page: 1,
        pageCount: 1
    };

    var tts = null;
    var activeFragment = null;

    function callback(name, data, request) {
        data = data || {};
        data.callbackName = name;
        // An answer carries the checksum of its request, so the reader can drop stale ones.
        if (request && request.checksum !== undefined) {
            data.checksum = request.checksum;
        }
        if (window.namo_bridge) {
            window.namo_bridge.onCallback(JSON.stringify(data));
        }
    }

    function columnWidth() {
        return namo.columnWidth > 0 ? namo.columnWidth : window.innerWidth;
    }

    function pageWidth() {
        return columnWidth() + namo.columnGap;
    }

    function pagesShowing() {
        return namo.isReflowable && namo.isTwoPageMode ? 2 : 1;
    }

    function countPages() {
        if (!namo.isReflowable) {
            return 1;
        }
        var width = document.body.scrollWidth + namo.columnGap;
        return Math.max(1, Math.ceil(width / pageWidth() - 0.01));
    }

    function layout() {
        if (namo.isReflowable) {
            var html = document.documentElement.style;
            var body = document.body.style;
            var height = (namo.columnHeight > 0 ? namo.columnHeight : window.innerHeight) + "px";
            html.height = height;
            html.overflow = "hidden";
            body.height = height;
            body.margin = "0";
            body.webkitColumnWidth = body.columnWidth = columnWidth() + "px";
            body.webkitColumnGap = body.columnGap = namo.columnGap + "px";
            body.webkitColumnFill = body.columnFill = "auto";
        }
        namo.pageCount = countPages();
        return namo.pageCount;
    }

    function viewDirection() {
        var style = window.getComputedStyle(document.body);
        var mode = style.writingMode || style.webkitWritingMode || "";
        if (mode.indexOf("vertical") === 0) {
            return 2;
        }
        return style.direction === "rtl" ? 1 : 0;
    }

    function showPage(page) {
        page = Math.max(1, Math.min(page, namo.pageCount));
        namo.page = page;
        window.scrollTo((page - 1) * pageWidth(), 0);
        return page;
    }

    /* The page (column) that holds a point given in document coordinates. */
    function pageAt(x) {
        return namo.isReflowable ? Math.floor(Math.max(0, x) / pageWidth()) + 1 : 1;
    }

    function rectOf(target) {
        var rects = target.getClientRects();
        return rects && rects.length > 0 ? rects[0] : target.getBoundingClientRect();
    }

    /* A rectangle of the view as fractions of its width and height, as the reader reads it. */
    function rectJson(r) {
        var w = window.innerWidth, h = window.innerHeight;
        return { left: r.left / w, top: r.top / h, right: r.right / w, bottom: r.bottom / h };
    }

    function pageOfRange(range) {
        var r = rectOf(range);
        return pageAt(r.left + window.pageXOffset);
    }

    /* ---- CFI: in-document paths such as /4/2/1:12 (even steps elements, odd steps text). */

    function elementChildren(node) {
        var list = [];
        for (var c = node.firstChild; c; c = c.nextSibling) {
            if (c.nodeType === 1) {
                list.push(c);
            }
        }
        return list;
    }

    function cfiOf(node, offset) {
        var steps = [];
        var n = node;
        if (n.nodeType === 3) {
            var before = 0;
            for (var s = n.parentNode.firstChild; s && s !== n; s = s.nextSibling) {
                if (s.nodeType === 1) {
                    before++;
                }
            }
            steps.unshift(2 * before + 1);
            n = n.parentNode;
        }
        while (n && n !== document.documentElement && n.parentNode) {
            steps.unshift(2 * (elementChildren(n.parentNode).indexOf(n) + 1));
            n = n.parentNode;
        }
        return "/" + steps.join("/") + (offset !== undefined ? ":" + offset : "");
    }

    function resolveCfi(path) {
        if (!path) {
            return null;
        }
        var parts = path.split(":");
        var offset = parts.length > 1 ? parseInt(parts[1], 10) || 0 : 0;
        var steps = parts[0].split("/");
        var node = document.documentElement;
        for (var i = 1; i < steps.length && node; i++) {
            var step = parseInt(steps[i].replace(/\[.*\]/, ""), 10);
            if (isNaN(step)) {
                break;
            }
            if (step % 2 === 0) {
                node = elementChildren(node)[step / 2 - 1];
            } else {
                // The text after the ((step - 1) / 2)-th child element.
                var seen = 0;
                var text = null;
                for (var c = node.firstChild; c; c = c.nextSibling) {
                    if (c.nodeType === 1) {
                        seen++;
                        if (seen > (step - 1) / 2) {
                            break;
                        }
                    } else if (c.nodeType === 3 && seen === (step - 1) / 2) {
                        text = c;
                        break;
                    }
                }
                node = text;
            }
        }
        return node ? { node: node, offset: offset } : null;
    }

    function rangeOf(start, end) {
        var a = resolveCfi(start);
        if (!a) {
            return null;
        }
        var b = resolveCfi(end) || a;
        var range = document.createRange();
        try {
            if (a.node.nodeType === 3) {
                range.setStart(a.node, Math.min(a.offset, a.node.length));
            } else {
                range.setStartBefore(a.node);
            }
            if (b.node.nodeType === 3) {
                range.setEnd(b.node, Math.min(Math.max(b.offset, b === a ? a.offset + 1 : b.offset), b.node.length));
            } else {
                range.setEndAfter(b.node);
            }
        } catch (e) {
            return null;
        }
        return range;
    }

    /* ---- text nodes of the page, with their offsets in the whole text (a space between blocks) */

    function blockOf(node) {
        var e = node.parentNode;
        while (e !== document.body && window.getComputedStyle(e).display.indexOf("inline") === 0) {
            e = e.parentNode;
        }
        return e;
    }

    function textNodes() {
        var list = [];
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var total = 0;
        for (var n = walker.nextNode(); n; n = walker.nextNode()) {
            var name = n.parentNode.nodeName.toLowerCase();
            if (name === "script" || name === "style") {
                continue;
            }
            var block = blockOf(n);
            if (list.length && list[list.length - 1].block !== block) {
                total++;
            }
            list.push({ node: n, start: total, block: block });
            total += n.nodeValue.length;
        }
        return list;
    }

    function locate(nodes, index) {
        for (var i = nodes.length - 1; i >= 0; i--) {
            if (nodes[i].start <= index) {
                return { node: nodes[i].node, offset: index - nodes[i].start };
            }
        }
        return null;
    }

    /* ---- selection */

    function selectionResult() {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) {
            return {};
        }
        var range = sel.getRangeAt(0);
        var rects = [];
        var list = range.getClientRects();
        for (var i = 0; i < list.length; i++) {
            rects.push(rectJson(list[i]));
        }
        return {
            startCfi: cfiOf(range.startContainer, range.startContainer.nodeType === 3 ? range.startOffset : undefined),
            endCfi: cfiOf(range.endContainer, range.endContainer.nodeType === 3 ? range.endOffset : undefined),
            rects: rects,
            selectedText: sel.toString()
        };
    }

    function caretAt(data) {
        var x = data.percentageX * window.innerWidth;
        var y = data.percentageY * window.innerHeight;
        return document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
    }

    /* ---- read aloud: the text of one column, handed out one block at a time */

    function ttsItems(column) {
        var from = (column - 1) * pageWidth();
        var to = from + columnWidth();
        var items = [];
        var nodes = textNodes();
        for (var i = 0; i < nodes.length; i++) {
            var text = nodes[i].node.nodeValue.replace(/\s+/g, " ").trim();
            if (!text) {
                continue;
            }
            var range = document.createRange();
            range.selectNodeContents(nodes[i].node);
            var x = rectOf(range).left + window.pageXOffset;
            if (!namo.isReflowable || (x >= from && x < to)) {
                items.push(text);
            }
        }
        return items;
    }

    function nextTtsText() {
        if (!tts || tts.index >= tts.items.length) {
            return "_THE_END_";
        }
        return tts.items[tts.index++];
    }

    /* ---- media */

    function mediaElements() {
        return document.querySelectorAll("audio, video");
    }

    function watchVideo(video) {
        video.addEventListener("play", function () {
            callback("onVideoStateChanged", { state: "play" });
        });
        video.addEventListener("pause", function () {
            callback("onVideoStateChanged", { state: "pause" });
        });
    }

    /* ---- form inputs: restore saved values, report changes */

    function watchInputs() {
        var saved = {};
        for (var i = 0; i < namo.initialTextInputs.length; i++) {
            saved[namo.initialTextInputs[i].id] = namo.initialTextInputs[i].value;
        }
        var inputs = document.querySelectorAll("input, textarea");
        for (var j = 0; j < inputs.length; j++) {
            var input = inputs[j];
            if (!input.id) {
                continue;
            }
            if (saved.hasOwnProperty(input.id)) {
                input.value = saved[input.id];
            }
            input.addEventListener("input", function (event) {
                callback("onTextChanged", { id: event.target.id, text: event.target.value });
            });
        }
    }

    /* ---- the functions the reader calls */

    var functions = {
        finishLoad: function (data) {
            watchInputs();
            var videos = document.querySelectorAll("video");
            for (var i = 0; i < videos.length; i++) {
                watchVideo(videos[i]);
            }
            if (namo.isReflowable) {
                functions.changeStyle(namo.initialStyle, true);
                functions.changeTheme(namo.initialTheme, true);
            }
            callback("onLoaded", { pageCount: layout(), viewDirection: viewDirection(), mediaOverlay: namo.mediaOverlay }, data);
        },

        changePage: function (data) {
            var page = showPage(data.page);
            var videoRects = [];
            var videos = document.querySelectorAll("video");
            for (var i = 0; i < videos.length; i++) {
                videoRects.push(rectJson(videos[i].getBoundingClientRect()));
            }
            callback("onPageChanged", { page: page, pageCountShowing: pagesShowing(), columnDirection: 0, videoRects: videoRects }, data);
        },

        changeStyle: function (data, initialize) {
            var style = document.documentElement.style;
            var size = parseFloat(data.fontSize);
            if (size > 0) {
                style.fontSize = Math.round(size * 100) + "%";
            }
            if (data.fontFamily && data.fontFamily !== "none") {
                document.body.style.fontFamily = data.fontFamily;
            } else {
                document.body.style.fontFamily = "";
            }
            var height = parseFloat(data.lineHeight);
            if (height > 0) {
                document.body.style.lineHeight = String(height);
            }
            if (!initialize && !data.initialize) {
                var count = layout();
                showPage(Math.min(namo.page, count));
                callback("onStyleChanged", { pageCount: count }, data);
            }
        },

        changeTheme: function (data, initialize) {
            var color = data.textColor && data.textColor !== "none" ? data.textColor : "";
            document.body.style.color = color;
            if (!initialize && !data.initialize) {
                callback("onThemeChanged", {}, data);
            }
        },

        insertStyle: function (data) {
            var style = document.createElement("style");
            style.type = "text/css";
            style.appendChild(document.createTextNode(data.inlineCssStyle || ""));
            document.head.appendChild(style);
            callback("onStyleChanged", { pageCount: layout() }, data);
        },

        calculateFragmentPages: function (data) {
            var pages = {};
            var fragments = data.fragments || {};
            for (var key in fragments) {
                if (!fragments.hasOwnProperty(key)) {
                    continue;
                }
                pages[key] = [];
                for (var i = 0; i < fragments[key].length; i++) {
                    var element = document.getElementById(fragments[key][i]);
                    pages[key].push(element ? pageAt(rectOf(element).left + window.pageXOffset) : 1);
                }
            }
            callback("onFragmentPagesCalculated", { pages: pages }, data);
        },

        calculateCfiPages: function (data) {
            var pages = [];
            var cfis = data.cfis || [];
            for (var i = 0; i < cfis.length; i++) {
                var range = rangeOf(cfis[i].start, cfis[i].end);
                pages.push(range ? pageOfRange(range) : 1);
            }
            callback("onCfiPagesCalculated", { pages: pages }, data);
        },

        calculateAnnotations: function (data) {
            var result = [];
            var list = data.annotations || [];
            var from = (namo.page - 1) * pageWidth();
            var to = from + pagesShowing() * pageWidth();
            for (var i = 0; i < list.length; i++) {
                var range = rangeOf(list[i].startCfi, list[i].endCfi);
                var rects = [];
                var visible = false;
                if (range) {
                    var client = range.getClientRects();
                    for (var j = 0; j < client.length; j++) {
                        var x = client[j].left + window.pageXOffset;
                        visible = visible || (x >= from && x < to);
                        rects.push(rectJson(client[j]));
                    }
                }
                result.push({ type: list[i].type, key: list[i].key === undefined ? null : list[i].key, visible: visible, rects: rects });
            }
            callback("onAnnotationCalculated", { annotations: result }, data);
        },

        search: function (data) {
            var keyword = (data.keyword || "").toLowerCase();
            var results = [];
            if (keyword) {
                var nodes = textNodes();
                var whole = "";
                for (var i = 0; i < nodes.length; i++) {
                    whole += (whole.length < nodes[i].start ? " " : "") + nodes[i].node.nodeValue;
                }
                var lower = whole.toLowerCase();
                for (var at = lower.indexOf(keyword); at >= 0; at = lower.indexOf(keyword, at + keyword.length)) {
                    var start = locate(nodes, at);
                    var end = locate(nodes, at + keyword.length - 1);
                    results.push({
                        keyword: whole.substr(at, keyword.length),
                        prevText: whole.substring(Math.max(0, at - data.prevTextLength), at),
                        nextText: whole.substr(at + keyword.length, data.nextTextLength),
                        startCfi: cfiOf(start.node, start.offset),
                        endCfi: cfiOf(end.node, end.offset + 1)
                    });
                }
            }
            callback("onSearched", { results: results }, data);
        },

        hitTest: function (data) {
            var x = data.percentageX * window.innerWidth;
            var y = data.percentageY * window.innerHeight;
            var element = document.elementFromPoint(x, y);
            var result = { nodeName: null, hasClickable: false, windowHasClickable: false, hasLink: false,
                hasScroll: false, windowHasScroll: false, isTextInput: false, mediaOverlay: null, attributes: {} };
            if (element) {
                result.nodeName = element.nodeName.toLowerCase();
                result.rect = rectJson(element.getBoundingClientRect());
                result.isTextInput = result.nodeName === "input" || result.nodeName === "textarea";
                if (result.nodeName === "img") {
                    result.attributes.src = element.getAttribute("src");
                }
                for (var e = element; e && e.nodeType === 1; e = e.parentNode) {
                    if (e.onclick || e.nodeName.toLowerCase() === "button") {
                        result.hasClickable = true;
                    }
                    if (e.id && result.mediaOverlay === null) {
                        for (var m = 0; m < namo.mediaOverlay.length; m++) {
                            if (namo.mediaOverlay[m].fragment === e.id) {
                                result.mediaOverlay = e.id;
                            }
                        }
                    }
                    if (e.nodeName.toLowerCase() === "a" && e.getAttribute("href")) {
                        var href = e.getAttribute("href");
                        var type = e.getAttribute("epub:type") || "";
                        result.hasLink = true;
                        // As written: the reader resolves a relative href against this page's path.
                        result.attributes.href = href;
                        result.rect = rectJson(e.getBoundingClientRect());
                        if (type.indexOf("noteref") >= 0) {
                            result.nodeName = "namo_noteref";
                            var note = href.charAt(0) === "#" ? document.getElementById(href.substring(1)) : null;
                            result.attributes.noteref = note ? note.innerHTML : "";
                        } else if (/^[a-z][a-z0-9+.\-]*:/i.test(href)) {
                            // A link with a scheme leaves the book; others are followed in it.
                            result.nodeName = "namo_href";
                        } else {
                            result.nodeName = "a";
                        }
                        break;
                    }
                }
            }
            callback("onHitTested", result, data);
        },

        startSelection: function (data) {
            var range = caretAt(data);
            var sel = window.getSelection();
            sel.removeAllRanges();
            if (range) {
                if (sel.modify) {
                    sel.addRange(range);
                    sel.modify("move", "backward", "word");
                    sel.modify("extend", "forward", "word");
                } else {
                    sel.addRange(range);
                }
            }
            callback("onSelectionChanged", selectionResult(), data);
        },

        changeSelectionBounds: function (data) {
            var range = caretAt(data);
            var sel = window.getSelection();
            if (range && sel.rangeCount > 0) {
                var current = sel.getRangeAt(0);
                if (data.start) {
                    current.setStart(range.startContainer, range.startOffset);
                } else {
                    current.setEnd(range.startContainer, range.startOffset);
                }
                sel.removeAllRanges();
                sel.addRange(current);
            }
            callback("onSelectionChanged", selectionResult(), data);
        },

        confirmSelection: function (data) {
            window.getSelection().removeAllRanges();
            callback("onSelectionCleared", {}, data);
        },

        startTTS: function (data) {
            var column = namo.page + (data.startPage === "right" ? 1 : 0);
            if (!tts || tts.column !== column) {
                tts = { column: column, index: 0, items: ttsItems(column) };
            }
            callback("onTTSChanged", { selectedText: nextTtsText() }, data);
        },

        nextTTS: function (data) {
            callback("onTTSChanged", { selectedText: nextTtsText() }, data);
        },

        pauseTTS: function () {
            // The position is kept; the next startTTS goes on from it.
        },

        stopTTS: function () {
            tts = null;
        },

        playMedia: function () {
            var media = mediaElements();
            for (var i = 0; i < media.length; i++) {
                var video = media[i].nodeName.toLowerCase() === "video";
                if (media[i].hasAttribute("autoplay") && (video ? namo.useVideoAutoplay : namo.useAudioAutoplay)) {
                    media[i].play();
                }
            }
        },

        pauseMedia: function (data) {
            var media = mediaElements();
            for (var i = 0; i < media.length; i++) {
                if (!data.onlyPauseVideo || media[i].nodeName.toLowerCase() === "video") {
                    media[i].pause();
                }
            }
        },

        playMediaOverlay: function (data) {
            functions.pauseMediaOverlay();
            var element = document.getElementById(data.fragment);
            if (element && namo.mediaOverlayActiveClass) {
                element.classList.add(namo.mediaOverlayActiveClass);
                activeFragment = element;
            }
        },

        pauseMediaOverlay: function () {
            if (activeFragment && namo.mediaOverlayActiveClass) {
                activeFragment.classList.remove(namo.mediaOverlayActiveClass);
            }
            activeFragment = null;
        }
    };

    namo.executeFunction = function (data) {
        var fn = functions[data.functionName];
        if (fn) {
            fn(data);
        }
    };
})();
