// Stand-in for the learning server: a tiny lesson player (icplayer stand-in). startPlayer(lessonFolderUrl, startPage) shows the pages listed in the lesson's pages.json, startPage being a 0-based page index.
(function () {
	var android = window.AndroidInterface, pages = [], current = -1, values = {}, seconds = {}, shownAt = 0, box;

	function load(url, done) {
		var request = new XMLHttpRequest();
		request.onload = function () { done(request.status === 200 || request.status === 0 ? request.responseText : null); };
		request.onerror = function () { done(null); };
		request.open("GET", url);
		request.send();
	}

	function fail(message) {
		box.textContent = message;
		if (android) android.printError(message);
	}

	// Remembers the shown page's answers and the seconds spent on it.
	function keep() {
		if (current < 0) return;
		var inputs = box.querySelectorAll("input[data-answer]");
		for (var i = 0; i < inputs.length; i++) values[current + ":" + i] = inputs[i].value;
		seconds[current] = (seconds[current] || 0) + Math.round((Date.now() - shownAt) / 1000);
		shownAt = Date.now();
	}

	function show(index) {
		index = Math.max(0, Math.min(pages.length - 1, index));
		keep();
		current = index;
		box.innerHTML = pages[index].html;
		var inputs = box.querySelectorAll("input[data-answer]");
		for (var i = 0; i < inputs.length; i++) inputs[i].value = values[index + ":" + i] || "";
		document.getElementById("ic_number").textContent = (index + 1) + " / " + pages.length;
		if (android) android.setCurrentPageIndex(String(index));
	}

	// Right, wrong and possible answers of one page; an empty box is neither right nor wrong.
	function pageScore(index) {
		var answers = pages[index].answers, right = 0, wrong = 0;
		for (var i = 0; i < answers.length; i++) {
			var value = (values[index + ":" + i] || "").trim().toLowerCase();
			if (value === answers[i].toLowerCase()) right++; else if (value !== "") wrong++;
		}
		return {right: right, wrong: wrong, max: answers.length, time: seconds[index] || 0};
	}

	function ratio(right, max) {
		return max ? Math.round(right * 100 / max) / 100 : 0;
	}

	window.startPlayer = function (lessonFolderUrl, startPage) {
		var base = lessonFolderUrl ? String(lessonFolderUrl).replace(/\/?$/, "/") : "";
		if (startPage == null && android) startPage = android.getPageNumberFromAndroid();
		try {
			var saved = JSON.parse((android && android.getStateFromAndroid()) || "{}");
			values = saved.values || {};
			seconds = saved.seconds || {};
		} catch (e) {
			values = {};
		}
		var bar = document.createElement("div");
		bar.innerHTML = '<button id="ic_prev">&lt;</button> <span id="ic_number"></span> <button id="ic_next">&gt;</button>';
		document.body.appendChild(bar);
		box = document.body.appendChild(document.createElement("div"));
		box.id = "ic_page";
		document.getElementById("ic_prev").onclick = function () { show(current - 1); };
		document.getElementById("ic_next").onclick = function () { show(current + 1); };
		load(base + "pages.json", function (text) {
			var list = text ? JSON.parse(text).pages : [], left = list.length;
			if (!left) return fail("No pages in " + base + "pages.json");
			list.forEach(function (page, i) {
				load(base + page.file, function (html) {
					var probe = document.createElement("div"), answers = [];
					probe.innerHTML = html || "";
					probe.querySelectorAll("input[data-answer]").forEach(function (input) { answers.push(input.getAttribute("data-answer")); });
					pages[i] = {name: page.name, html: html || "", answers: answers};
					if (--left === 0) {
						shownAt = Date.now();
						show(parseInt(startPage, 10) || 0);
						if (android) android.hideProgress();
					}
				});
			});
		});
	};

	// The ebook contents panel (TocAdapter) turns pages with changePage(index).
	window.changePage = function (index) {
		show(index);
	};

	// "[score;errors;checks;mistakes;time]"; the pages "[number;name;score;errors;checks;mistakes;time]..." go as the second argument of setScoreForAndroid.
	window.getScoreFromJavaScript = function () {
		keep();
		var right = 0, wrong = 0, max = 0, time = 0, list = "";
		for (var i = 0; i < pages.length; i++) {
			var s = pageScore(i);
			right += s.right; wrong += s.wrong; max += s.max; time += s.time;
			list += "[" + (i + 1) + ";" + pages[i].name + ";" + ratio(s.right, s.max) + ";" + s.wrong + ";" + (s.right + s.wrong) + ";" + s.wrong + ";" + s.time + "]";
		}
		var score = "[" + ratio(right, max) + ";" + wrong + ";" + (right + wrong) + ";" + wrong + ";" + time + "]";
		if (android) android.setScoreForAndroid(score, list);
		return score;
	};

	// The state is JSON: the shown page, the answers and the seconds per page.
	window.getStateFromJavaScript = function () {
		keep();
		var state = JSON.stringify({page: current, values: values, seconds: seconds});
		if (android) android.setStateForAndroid(state);
		return state;
	};
})();
