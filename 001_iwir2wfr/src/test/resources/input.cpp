	wfInput.x = 21;
