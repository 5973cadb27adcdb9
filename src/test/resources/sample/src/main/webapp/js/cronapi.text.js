/**
 * @categoryName {{textCategory}}
 */
cronapi.text = cronapi.text || {};

/**
 * @type function
 * @name {{shout}}
 * @description Shouts the text
 * @param {ObjectType.STRING} text {{textParam}}
 * @returns {ObjectType.STRING}
 */
cronapi.text.shout = function(text) {
  return text + '!';
};

/**
 * @type function
 * @name Both layers
 * @multilayer true
 */
cronapi.text.both = function() {
};

/* not documented */
cronapi.text.plain = function() {
};

/**
 * @type internal
 */
cronapi.text.hidden = function() {
};

/**
 * @type function
 * @name Pick
 */
cronapi.misc.pick = function() {
};
