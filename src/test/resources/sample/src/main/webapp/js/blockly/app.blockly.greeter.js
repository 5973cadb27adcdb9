window.blockly = window.blockly || {};
blockly.js = blockly.js || {};
blockly.js.blockly = blockly.js.blockly || {};
blockly.js.blockly.Greeter = blockly.js.blockly.Greeter || {};

/**
 * @type blockly
 * @name greet
 * @returns {ObjectType.STRING}
 */
blockly.js.blockly.Greeter.greet = async function(name, times) {
  return name;
};

/**
 * @type blockly
 */
blockly.js.blockly.Greeter.wave = function() {
};
