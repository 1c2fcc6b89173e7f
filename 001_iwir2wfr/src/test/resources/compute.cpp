	sout->out = sin->in * 2;
