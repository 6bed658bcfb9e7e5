/*
 * The page's side of the browser host. BrowserHost injects this file before it calls
 * window.onKindleReady; the page calls these methods, and the reader's answers arrive as
 * BrowserHost.<method>(json), which reaches the handlers set with BrowserHost.on(method, handler).
 */
(function () {
    if (window.BrowserHost) {
        return;
    }
    var handlers = {};
    var host = {
        on: function (method, handler) {
            handlers[method] = handler;
        },
        bookStatus: function (bookId) {
            window.PrivateBrowserHost.bookStatus(JSON.stringify(bookId));
        },
        checkTODO: function (bookId) {
            window.PrivateBrowserHost.checkTODO(JSON.stringify(bookId));
        },
        openBook: function (bookId) {
            window.PrivateBrowserHost.openBook(JSON.stringify(bookId));
        },
        openInExternalBrowser: function (url) {
            window.PrivateBrowserHost.openInExternalBrowser(url);
        },
        closeStore: function () {
            window.PrivateBrowserHost.closeStore();
        },
        closeAndGoto: function (storePath) {
            window.PrivateBrowserHost.closeAndGoto(storePath);
        }
    };
    // Any other method name is an answer: it goes to the handler set for it.
    window.BrowserHost = new Proxy(host, {
        get: function (target, name) {
            if (name in target) {
                return target[name];
            }
            return function (data) {
                if (handlers[name]) {
                    handlers[name](data);
                }
            };
        }
    });
})();
