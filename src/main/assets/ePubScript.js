// ePubScript.js - paging, positions and looks of one chapter page in ViReader.
// Loaded in <head>, it only defines functions: ReadActivity calls them with loadUrl("javascript:...")
// after the page loaded and gets answers through the bridge object INTERFACE.
// No function returns a value (a javascript: URL that returns a string replaces the page).

var pageW = 0;	// page width in CSS px, set by changeReadingMode (0 = vertical mode)
var TOP = 8, SIDE = 16;	// page margins in px

// ---- helpers ----

// Calls a Java bridge method with exactly the arguments given (the bridge matches by count)
function send(name, a, b, c, d) {
	var j = window.INTERFACE, n = arguments.length;
	if (!j || !j[name]) return;
	if (n == 1) j[name]();
	else if (n == 2) j[name](a);
	else j[name](a, b, c, d);
}

// Adds, or replaces, the <style id=id> element that holds one group of settings
function setStyle(id, css) {
	var s = document.getElementById(id);
	if (!s) {
		s = document.createElement('style');
		s.id = id;
		(document.head || document.documentElement).appendChild(s);
	}
	s.textContent = css;
}

function root() { return document.scrollingElement || document.documentElement; }
function chapter() { return document.getElementById('vireaderelement') || document.body; }
function pageWidth() { return pageW || window.innerWidth || 1; }
function xOffset() { return window.pageXOffset || root().scrollLeft || 0; }
function yOffset() { return window.pageYOffset || root().scrollTop || 0; }

function pageCount() {
	return Math.max(1, Math.ceil(root().scrollWidth / pageWidth() - 0.01));
}
function pageIndex() {
	return Math.max(0, Math.min(pageCount() - 1, Math.round(xOffset() / pageWidth())));
}
// Shows page i and reports it, so that a reload (a rotation) can come back to it
function showPage(i) {
	i = Math.max(0, Math.min(pageCount() - 1, i));
	window.scrollTo(i * pageWidth(), 0);
	getPercentage();
}

// Runs fn now and again once pending web fonts have loaded (they change the layout)
function settle(fn) {
	fn();
	if (document.fonts && document.fonts.ready) document.fonts.ready.then(fn);
}

// Non-whitespace text nodes of the chapter, in reading order
function textWalker() {
	return document.createTreeWalker(chapter(), NodeFilter.SHOW_TEXT, { acceptNode: function (n) {
		return /\S/.test(n.data) && !/^(SCRIPT|STYLE)$/i.test(n.parentNode.nodeName) ? 1 : 3;	// accept : skip
	} }, false);
}
function rangeFrom(n, i) {	// the range from offset i to the end of text node n
	var r = document.createRange();
	r.setStart(n, i);
	r.setEnd(n, n.data.length);
	return r;
}
function rects(r) {	// its non-empty client rects
	var all = r.getClientRects(), out = [];
	for (var i = 0; i < all.length; i++) if (all[i].width || all[i].height) out.push(all[i]);
	return out;
}
// Is the rect on (or after) the screen: past the left edge when paged, the top edge when vertical
function notBefore(r) { return !r || (pageW ? r.right > 1 : r.bottom > 1); }

// First character on screen as {node, offset}, or null
function firstVisible() {
	if (!document.body) return null;
	var walk = textWalker(), n, r;
	while ((n = walk.nextNode())) {
		r = rects(rangeFrom(n, 0));
		if (!r.length || !notBefore(r[r.length - 1])) continue;
		// characters of a node are laid out in order: binary search the first one on screen
		var lo = 0, hi = n.data.length - 1, mid;
		while (lo < hi) {
			mid = (lo + hi) >> 1;
			if (notBefore(rects(rangeFrom(n, mid))[0])) hi = mid; else lo = mid + 1;
		}
		while (lo < n.data.length - 1 && /\s/.test(n.data.charAt(lo))) lo++;	// a space may sit at a line end
		return { node: n, offset: lo };
	}
	return null;
}

// The block that holds a text node (to put a space between paragraphs)
function blockOf(n) {
	var e = n.parentNode;
	while (e && e != chapter() && getComputedStyle(e).display == 'inline') e = e.parentNode;
	return e;
}

// The start (about 100 characters) of the text on screen
function visibleText() {
	var a = firstVisible();
	if (!a) return '';
	var walk = textWalker(), n = a.node, b = blockOf(n), s = n.data.substring(a.offset);
	walk.currentNode = n;
	while (s.length < 200 && (n = walk.nextNode())) {
		s += (blockOf(n) == b ? '' : ' ') + n.data;
		b = blockOf(n);
	}
	return s.replace(/\s+/g, ' ').replace(/^ | $/g, '').substring(0, 100);
}

// Shows the page (or scrolls to the line) that holds the character a
function reveal(a) {
	var r = a && a.node.parentNode ? rects(rangeFrom(a.node, a.offset))[0] : null;
	if (pageW) showPage(r ? Math.floor((r.left + xOffset() + 1) / pageW) : pageIndex());
	else if (r) window.scrollTo(0, r.top + yOffset());
}

// Runs fn (a layout change) and keeps the text that was at the start of the screen in view
function keep(fn) {
	var a = firstVisible();
	fn();
	if (document.body) settle(function () { reveal(a); });
}

// ---- horizontal (paged) mode ----

function changeReadingMode(width, height) {
	var w = parseFloat(width), h = parseFloat(height);
	if (!(w > 0 && h > 0) || !document.body) return;
	keep(function () {
		pageW = w;
		// body is the column box: one column per page, exactly w wide, no gap, so page i
		// starts at scroll-x i*w; the div's side padding repeats on every column
		setStyle('vipaged',
			'html{height:' + h + 'px;overflow:hidden}' +
			'body{box-sizing:border-box;margin:0;padding:' + TOP + 'px 0;width:' + w + 'px;height:' + h + 'px;' +
			'overflow:visible;-webkit-columns:' + w + 'px;columns:' + w + 'px;' +
			'-webkit-column-gap:0;column-gap:0;-webkit-column-fill:auto;column-fill:auto}' +
			'#vireaderelement{margin:0;padding:0 ' + SIDE + 'px}' +
			'#vireaderelement img{max-width:100%;max-height:' + (h - 2 * TOP - 4) + 'px}');
	});
}

function navigate(dir) {
	if (!document.body) return;
	var x = xOffset() / pageWidth(), i;
	if (dir == 2) {
		i = Math.floor(x + 0.01) + 1;
		if (i >= pageCount()) { send('loadNextChapter'); return; }
	} else if (dir == 4) {
		i = Math.ceil(x - 0.01) - 1;
		if (i < 0) { send('loadPreviousChapter'); return; }
	} else return;
	showPage(i);
	send('evaluateLeftPosition', String(xOffset()));
}

// Java found the page off by rest px: move to the page edge (snapped, so rounding can't drift)
function correctNavigationToRight(rest) { snapBy(parseFloat(rest) || 0); }
function correctNavigationToLeft(rest) { snapBy(-parseFloat(rest) || 0); }
function snapBy(dx) {
	if (document.body) showPage(Math.round((xOffset() + dx) / pageWidth()));
}

function startFromEnd() {
	if (document.body) settle(function () { showPage(pageCount() - 1); });
}

// ---- vertical (scrolling) mode ----

function navigateVertical(dir) {
	if (dir == 2) send('loadNextChapter');
	else if (dir == 4) send('loadPreviousChapter');
}

function startFromEndVertical() {
	if (document.body) settle(function () { window.scrollTo(0, root().scrollHeight); });
}

function hyphenate() {
	if (document.body) keep(function () {
		setStyle('vihyphens', '#vireaderelement{-webkit-hyphens:auto;-ms-hyphens:auto;hyphens:auto}');
	});
}

// ---- positions ----

function getBookmark(scope) {
	if (document.body) send('setBookMark', pageIndex(), visibleText(), pageCount(), String(scope));
}

function getVerticalBookmark(height, scope) {
	if (!document.body) return;
	var h = parseFloat(height) > 0 ? parseFloat(height) : window.innerHeight;
	send('setBookMark', yOffset() / h, visibleText(), root().scrollHeight / h, String(scope));
}

// Shows the page that holds percent (0..100) of the chapter; -1 or bad values: stay
function goToBookmark(percent, delay) {
	var p = parseFloat(percent);
	if (!(p >= 0)) return;
	setTimeout(function () {
		if (!document.body) return;
		if (!pageW) { goToVerticalScrollPercentage(p); return; }
		settle(function () { showPage(Math.floor(p * pageCount() / 100 + 0.001)); });
	}, parseInt(delay, 10) || 0);
}

function goToVerticalScrollPercentage(percent, height) {
	var p = parseFloat(percent);
	if (p >= 0 && document.body) settle(function () { window.scrollTo(0, p * root().scrollHeight / 100); });
}

function getPercentage() {
	if (document.body) send('currentPercent', pageIndex() * 100 / pageCount());
}

function getVerticalScrollPercentage(height) {
	if (document.body) send('currentPercent', yOffset() * 100 / root().scrollHeight);
}

// ---- looks ----

function rgb(r, g, b) { return 'rgb(' + (r | 0) + ',' + (g | 0) + ',' + (b | 0) + ')'; }

function changeTextSize(n) {
	n = parseFloat(n);
	if (n > 0) keep(function () { setStyle('visize', '#vireaderelement{font-size:' + n + 'pt}'); });
}

function changeLineHeight(n) {
	n = parseFloat(n);
	if (n > 0) keep(function () {
		setStyle('vilineheight', '#vireaderelement,#vireaderelement *{line-height:' + (n / 10) + '}');
	});
}

function changeTextColor(r, g, b) {
	setStyle('vicolor', 'body,body *{color:' + rgb(r, g, b) + ' !important}');
}

function changeBackgroundColor(r, g, b) {
	setStyle('vibackground', 'html,body{background-color:' + rgb(r, g, b) + ' !important}');
}

// Adds (or replaces) an @font-face for name at path (relative to the page) and uses it
function changeFontByReference(name, path) {
	if (!name || !path) return;
	name = String(name).replace(/["\\\n]/g, '');
	path = String(path).replace(/["\\\n]/g, '');
	keep(function () {
		setStyle('vifont', '@font-face{font-family:"' + name + '";src:url("' + path + '")}' +
			'#vireaderelement,#vireaderelement *{font-family:"' + name + '",sans-serif}');
		// start the load now, so that document.fonts.ready waits for it
		if (document.fonts && document.fonts.load) document.fonts.load('1em "' + name + '"')['catch'](function () {});
	});
}
