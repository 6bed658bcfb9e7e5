/*
 * The page's side of the native bridge. NativeHost injects this file when the page is ready, then
 * registers each native target (an object the web view holds under the target's name) and its
 * methods. Native code answers through nativehost.triggerNativeMessage and raises events through
 * nativehost.triggerNativeEvent.
 */
(function () {
    if (window.nativehost) {
        return;
    }
    var nextRequestId = 1;
    var callbacks = {};
    var listeners = {};

    function newRequest(params, callback) {
        var requestId = nextRequestId++;
        var message = {};
        for (var key in (params || {})) {
            message[key] = params[key];
        }
        message.__requestId = requestId;
        if (callback) {
            callbacks[requestId] = callback;
        }
        return message;
    }

    function parse(value) {
        if (typeof value === 'string' && value.length > 0) {
            try {
                return JSON.parse(value);
            } catch (e) {
                return value;
            }
        }
        return value;
    }

    window.nativehost = {
        targets: {},

        registerTarget: function (target) {
            this.targets[target] = this.targets[target] || {};
        },

        registerTargetMethod: function (target, method) {
            this.registerTarget(target);
            // Calls window[target][method] with the params as JSON; a callback gets the answer.
            this.targets[target][method] = function (params, callback) {
                var message = newRequest(params, callback);
                var result = window[target][method](JSON.stringify(message));
                if (!window.PrivateNativeHost.requestHasReturnVal(message.__requestId)) {
                    delete callbacks[message.__requestId];
                }
                return result;
            };
        },

        /*
         * Sends a message to a target: postMessage({target, method, parameters}, callback) or
         * postMessage(target, method, parameters, callback). A target this page holds as
         * nativehost_<target> is called directly; any other goes to the app that serves it.
         */
        postMessage: function (target, method, parameters, callback) {
            if (typeof target === 'object') {
                callback = method;
                method = target.method;
                parameters = target.parameters;
                target = target.target;
            }
            var local = this.targets['nativehost_' + target];
            if (local && local[method]) {
                return local[method](parameters, callback);
            }
            var message = newRequest(parameters, callback);
            window.PrivateNativeHost.nativePostMessage(target, method, JSON.stringify(message));
        },

        /*
         * An answer from native code: {"__requestId", "method", "params"} from a component, or
         * {"method", "parameters"} from another app's reply, whose parameters carry the request id.
         */
        triggerNativeMessage: function (json) {
            var message = parse(json);
            var payload = parse(message.params !== undefined ? message.params : message.parameters);
            var requestId = message.__requestId !== undefined ? message.__requestId
                : (payload && payload.__requestId);
            var callback = callbacks[requestId];
            if (callback) {
                delete callbacks[requestId];
                window.PrivateNativeHost.clearRequest(requestId);
                callback(payload, message.method);
            } else {
                this.triggerNativeEvent('nativehost.message', {method: message.method, params: payload});
            }
        },

        addEventListener: function (eventName, listener) {
            (listeners[eventName] = listeners[eventName] || []).push(listener);
        },

        triggerNativeEvent: function (eventName, params) {
            var data = parse(params);
            (listeners[eventName] || []).forEach(function (listener) {
                listener(data);
            });
            if (window.CustomEvent && document.dispatchEvent) {
                document.dispatchEvent(new CustomEvent(eventName, {detail: data}));
            }
        }
    };
})();
